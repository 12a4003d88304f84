// Stand-in for the wear SDK's key store (not served): seals and opens data with an AES key it keeps (in memory:
// the stand-in's key store lasts as long as the process).
package com.huawei.hwencryptmodel;

import com.huawei.dataaccess.EncryptUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;

import java.util.Arrays;

public final class KeyStoreUtils {
    private static final byte[] KEY = EncryptUtil.generateRandomBytes(16);
    private static final int IV_LENGTH = 12;

    private KeyStoreUtils() {
    }

    /** Seals the data: hex of a random IV and the AES-GCM ciphertext. */
    public static String encrypt(byte[] data) {
        byte[] iv = EncryptUtil.generateRandomBytes(IV_LENGTH);
        return HEXUtils.byteToHex(iv) + HEXUtils.byteToHex(EncryptUtil.encrypt(2, data, KEY, iv));
    }

    /** Opens what {@link #encrypt} sealed; null when it does not open with the kept key. */
    public static byte[] decrypt(String sealed) {
        byte[] bytes;
        try {
            bytes = HEXUtils.hexToBytes(sealed);
        } catch (NumberFormatException e) {
            return null;
        }
        if (bytes.length <= IV_LENGTH) {
            return null;
        }
        return EncryptUtil.decrypt(2, Arrays.copyOfRange(bytes, IV_LENGTH, bytes.length), KEY,
            Arrays.copyOf(bytes, IV_LENGTH));
    }
}
