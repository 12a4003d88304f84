// Stand-in for the wear SDK's common log (not served), on the service side's log.
package com.huawei.haf.common.log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, Object... parts) {
        com.huawei.health.industry.service.logmodel.logutil.LogUtil.info(tag, parts);
    }

    public static void w(String tag, Object... parts) {
        com.huawei.health.industry.service.logmodel.logutil.LogUtil.warn(tag, parts);
    }

    public static void e(String tag, Object... parts) {
        com.huawei.health.industry.service.logmodel.logutil.LogUtil.error(tag, parts);
    }
}
