// Stand-in for the wear SDK's common model (not served): hex conversions of the TLV protocol.
package com.huawei.hwcommonmodel.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class HEXUtils {
    private HEXUtils() {
    }

    /** The value in upper-case hex, padded to whole bytes: 7 gives "07", 258 gives "0102". */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.ROOT);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /** The low 32 bits as eight hex digits. */
    public static String int2Uint32Hex(long value) {
        return String.format(Locale.ROOT, "%08X", value & 0xFFFFFFFFL);
    }

    /** A TLV length: seven bits a byte, most significant first, the high bit set on every byte but the last. */
    public static String getTotalLengthHex(int length) {
        StringBuilder sb = new StringBuilder(intToHex(length & 0x7F));
        for (int rest = length >>> 7; rest > 0; rest >>>= 7) {
            sb.insert(0, intToHex(rest & 0x7F | 0x80));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String even = hex.length() % 2 == 0 ? hex : "0" + hex;
        byte[] bytes = new byte[even.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(even.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String byteToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit(b >> 4 & 0xF, 16)))
                .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    /** The UTF-8 bytes of the text in hex. */
    public static String stringToHex(String text) {
        return byteToHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
