/*
 * Per-SDK queries of stored watch data, with one method per kind of data. Each method takes JSON
 * parameters and reports through an AppUniJSCallback. Because a reply may come in several parts,
 * isFinishCall lets a caller tell the last part from the earlier ones before treating the query as
 * done.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;

/**
 * 手表历史数据查询服务
 */
public interface HistoryDataService extends SDKService {
    void commonHealthQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void sleepQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void activityStatusQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void workoutRecordQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void exerciseQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void bloodPressQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void ecgQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void batteryQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void chargeQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void wearQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void temperatureQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    void stressQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context context);

    /**
     * 是否为该数据类型的最后一条应答：SDK 在最后一条上置 isFinish
     */
    default boolean isFinishCall(JSONObject json) {
        // A null reply counts as not finished, and so does a reply without the key, since
        // getBooleanValue yields false for a missing key. For example, {"isFinish":true} returns
        // true.
        return json != null && json.getBooleanValue("isFinish");
    }
}
