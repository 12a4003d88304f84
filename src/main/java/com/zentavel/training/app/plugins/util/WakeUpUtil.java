/*
 * Starts the upload service and the alarm timer service with explicit intents built against the
 * given context.
 */
package com.zentavel.training.app.plugins.util;

import android.content.Context;
import android.content.Intent;

import com.zentavel.training.app.service.AlarmService;
import com.zentavel.training.app.service.UploadDataService;

/**
 * 启动上传服务与定时服务
 */
public class WakeUpUtil {

    /**
     * @param uploadType 上传类型，为空时上传全部
     */
    public static void startUploadService(Context context, String uploadType) {
        Intent intent = new Intent(context, UploadDataService.class);
        // For null no UPLOAD_TYPE extra is added at all, rather than a null one; the key string
        // must match what UploadDataService reads.
        if (uploadType != null) {
            intent.putExtra("UPLOAD_TYPE", uploadType);
        }
        context.startService(intent);
    }

    public static void startTimerService(Context context) {
        context.startService(new Intent(context, AlarmService.class));
    }
}
