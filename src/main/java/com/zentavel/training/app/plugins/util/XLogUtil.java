/*
 * Writes debug, info and error lines to the platform log under one fixed tag, prefixing each
 * message with its title.
 */
package com.zentavel.training.app.plugins.util;

import android.util.Log;

/**
 * 日志工具
 */
public class XLogUtil {
    private static final String TAG = "TrainingPlugin";

    public static void d(String title, Object message) {
        Log.d(TAG, title + ": " + message);
    }

    public static void i(String title, Object message) {
        Log.i(TAG, title + ": " + message);
    }

    public static void e(String title, Object message) {
        // A Throwable goes to the three-argument form, so its stack trace is logged with the title
        // alone as message; anything else, including null, is joined as text.
        if (message instanceof Throwable) {
            Log.e(TAG, title, (Throwable) message);
        } else {
            Log.e(TAG, title + ": " + message);
        }
    }
}
