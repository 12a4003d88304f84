// Stand-in for the wear SDK's device link utilities (not served): the stored work key of each device (SharedPreferences).
package com.huawei.devicesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hwcommonmodel.application.BaseApplication;

public final class SharePreferenceUtil {
    private SharePreferenceUtil() {
    }

    public static void saveIdentifyKeyToSharedPreferences(String identify, String key) {
        preferences().edit().putString(identify, key).apply();
    }

    /** The stored key, or "" when none is stored. */
    public static String getIdentifyKeyFromSharedPreferences(String identify) {
        return preferences().getString(identify, "");
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences("device_work_keys", Context.MODE_PRIVATE);
    }
}
