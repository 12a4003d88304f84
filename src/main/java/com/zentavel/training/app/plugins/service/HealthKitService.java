/*
 * Starts a health-data sync from JSON parameters and answers through an AppUniJSCallback.
 * SDKFactory offers only an HW instance.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;

/**
 * 运动健康数据同步服务
 */
public interface HealthKitService extends SDKService {
    void createDataSync(JSONObject json, AppUniJSCallback callback, @NonNull Context context);
}
