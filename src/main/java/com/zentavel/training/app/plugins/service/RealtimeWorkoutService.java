/*
 * Realtime workout exchange. sendRealtimeWorkout pushes JSON to the device, and subscribe
 * registers a callback that receives RealtimeWorkoutDto records.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.domain.dto.RealtimeWorkoutDto;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

/**
 * 实时运动数据服务
 */
public interface RealtimeWorkoutService extends SDKService {
    void sendRealtimeWorkout(JSONObject json, AppUniJSCallback callback, @NonNull Context context);

    void subscribe(IBaseSensorCallback<RealtimeWorkoutDto> callback, @NonNull Context context);

    /**
     * Takes a JS callback rather than the sensor callback given to subscribe, so it reports its
     * own result but names no particular subscriber.
     */
    void unSubscribe(AppUniJSCallback callback, @NonNull Context context);
}
