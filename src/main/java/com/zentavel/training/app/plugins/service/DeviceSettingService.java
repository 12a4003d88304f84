/*
 * Per-SDK contract for reading and writing device switches and for sending a message to the
 * device. Each method takes JSON parameters and answers through an AppUniJSCallback. SDKFactory
 * offers only an HW instance.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;

/**
 * 设备设置服务
 */
public interface DeviceSettingService extends SDKService {
    void getDeviceSwitch(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void setDeviceSwitch(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void sentDeviceMsg(JSONObject json, AppUniJSCallback callback, @NonNull Context context);
}
