// Stand-in for the wear SDK's service side (not served): its log, on android.util.Log.
package com.huawei.health.industry.service.logmodel.logutil;

import android.util.Log;

/**
 * Concatenates the parts with no separator and logs them through android.util.Log.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
