// Stand-in for the wear SDK's common model (not served): parsing and masking helpers.
package com.huawei.hwcommonmodel.utils;

public final class CommonUtil {
    private CommonUtil() {
    }

    /** Keeps the last four characters for logs. */
    public static String fuzzyData(String data) {
        return data == null || data.length() <= 4 ? "****" : "****" + data.substring(data.length() - 4);
    }

    /** A hex value as int; -1 when it is not hex. */
    public static int parseIntByRadix(String hex) {
        return (int) parseLongByRadix(hex);
    }

    /** A hex value as long; -1 when it is not hex. */
    public static long parseLongByRadix(String hex) {
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException | NullPointerException e) {
            return -1L;
        }
    }

    /** Whether bit {@code bit} of the bitmap is set: byte bit / 8, bit bit % 8 counted from the lowest. */
    public static boolean isSupport(byte[] bitmap, int bit) {
        return bitmap != null && bit >= 0 && bit / 8 < bitmap.length && (bitmap[bit / 8] >> (bit % 8) & 1) == 1;
    }
}
