/*
 * Builds one line describing the phone from the platform Build fields, as brand, model, release
 * and SDK level in a fixed key=value order.
 */
package com.zentavel.training.app.plugins.util;

import android.os.Build;

/**
 * 手机信息
 */
public class DeviceUtils {
    public static String getPhoneDetail() {
        return "brand=" + Build.BRAND + ", model=" + Build.MODEL + ", android=" + Build.VERSION.RELEASE
                + ", sdk=" + Build.VERSION.SDK_INT;
    }
}
