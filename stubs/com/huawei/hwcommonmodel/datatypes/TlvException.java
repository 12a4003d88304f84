// Stand-in for the wear SDK's common model (not served): malformed TLV data.
package com.huawei.hwcommonmodel.datatypes;

public class TlvException extends Exception {
    public TlvException(String message) {
        super(message);
    }
}
