// Stand-in for the wear SDK's service side (not served): the context it works in.
package com.huawei.health.industry.service.utils;

import android.content.Context;

import com.huawei.hwcommonmodel.application.BaseApplication;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static Context getContext() {
        return BaseApplication.getContext();
    }
}
