/*
 * Read-only holder for a stored work key; with no setters or constructor, its two fields get
 * values only through reflection, such as JSON parsing.
 */
package com.huawei.devicesdk.connect.encrypt;

/**
 * A work key as stored (JSON): its format version (1: sealed by the key store) and the sealed key.
 */
public class EncryptData {
    private int version;

    private String encryptData;

    public int getVersion() {
        return version;
    }

    public String getEncryptData() {
        return encryptData;
    }
}
