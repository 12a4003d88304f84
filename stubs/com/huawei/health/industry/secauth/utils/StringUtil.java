// Stand-in for the wear SDK's service side (not served): string checks.
package com.huawei.health.industry.secauth.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
