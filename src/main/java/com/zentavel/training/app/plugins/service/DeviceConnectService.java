/*
 * Contract for device pairing, scanning and connection, implemented per SDK and obtained from
 * SDKFactory. Requests from the JS side take their parameters as a JSONObject and answer through
 * an AppUniJSCallback. Connection changes use DeviceConnectionStatusDto, both as the input to
 * connectionStatusChange and as the type delivered to subscribeConnectionStatusChange callbacks.
 */
package com.zentavel.training.app.plugins.service;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.domain.dto.DeviceConnectionStatusDto;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

/**
 * 设备连接服务
 */
public interface DeviceConnectService extends SDKService {
    void init(@NonNull Context context);

    /**
     * Needs an Activity rather than a plain Context, and the int code is passed along with it.
     */
    void gotoBind(Activity activity, int code);

    void scanDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void addDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void deleteDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void connectDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void disconnectDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    /**
     * Takes no JSON parameters, so the list comes back only through the callback.
     */
    void getDeviceList(AppUniJSCallback callback, @NonNull Context context);

    void connectionStatusChange(DeviceConnectionStatusDto deviceConnectionStatusDto, @NonNull Context context);

    void factoryReset(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    /**
     * The interface declares no matching unsubscribe for this registration.
     */
    void subscribeConnectionStatusChange(IBaseSensorCallback<DeviceConnectionStatusDto> callback);
}
