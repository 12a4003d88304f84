/*
 * Exposes health-data queries and data-upload triggers to uni-app JavaScript through annotated
 * methods. The query methods request Bluetooth permissions and call the history-data service only
 * inside the action handed to the permission request, streaming results back through a kept-alive
 * callback. The upload methods store the call's whole parameter object as a token, request storage
 * permissions, and then start background services. Both service instances are fetched from
 * SDKFactory once per module instance and shared by all its methods.
 */
package com.zentavel.training.app;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.HealthKitService;
import com.zentavel.training.app.plugins.service.HistoryDataService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.DeviceUtils;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.WakeUpUtil;
import com.zentavel.training.app.plugins.util.XLogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class QueryDataModule extends AbstractModule {
    /**
     * Set when the module is constructed, so every JS call on this instance uses the same service
     * objects.
     */
    private final HistoryDataService historyDataService = SDKFactory.getDefaultHistoryDataService();
    private final HealthKitService healthKitService = SDKFactory.getDefaultHealthKitService();

    @UniJSMethod(uiThread = false)
    public void commonHealthQuery(com.alibaba.fastjson.JSONObject params, UniJSCallback callback) {
        String[] permissions = getBluetoothPermissions();
        // The query runs only inside the action passed to requestPermissions4code, not directly.
        // callback must be non-null, because callback::invokeAndKeepAlive throws NullPointerException
        // as soon as the reference is built. It is kept alive for every response of the stream.
        requestPermissions4code(permissions, () -> historyDataService.commonHealthQuery(params, callback::invokeAndKeepAlive, mWXSDKInstance.getContext()));
    }

    @UniJSMethod(uiThread = false)
    public void createDataSync(com.alibaba.fastjson.JSONObject params, UniJSCallback callback) {
        // The wrapper passes the result on through invoke rather than invokeAndKeepAlive, so one
        // reply is expected, and it drops the result when JS supplied no callback.
        healthKitService.createDataSync(params, new AppUniJSCallback() {
            @Override
            public void invoke(Object obj) {
                if (callback != null) {
                    callback.invoke(obj);
                }
            }
        }, mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void sendTest(com.alibaba.fastjson.JSONObject params, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("code", "插件 sendTest 调用成功");
        // These values overwrite any times the caller sent in params, and are then copied into the
        // query's value object.
        params.put("startTime", 1697499854L);
        params.put("endTime", 1697507025L);

        JSONObject callParams = new JSONObject();
        JSONArray dataType = new JSONArray();
        dataType.add("fitness");
        dataType.add("heartRate");
        dataType.add("spo2");

        JSONObject data = new JSONObject();
        data.put("startTime", params.getLongValue("startTime"));
        data.put("endTime", params.getLongValue("endTime"));
        data.put("dataType", dataType);

        // This builds the request shape that commonHealthQuery forwards: an item name plus a value
        // holding the time range and the list of data types.
        callParams.put("item", "dailyHealthData");
        callParams.put("value", data);
        commonHealthQuery(callParams, callback);
    }

    @UniJSMethod(uiThread = false)
    public void uploadHWLog(JSONObject params, UniJSCallback callback) {
        // The finally block makes sure the params are logged even if collecting phone details
        // throws; that exception still propagates and skips the upload.
        try {
            XLogUtil.i("mobile info", DeviceUtils.getPhoneDetail());
        } finally {
            XLogUtil.i("UniJSMethod:uploadHWLog", params);
        }
        // The whole params object is saved as JSON text and is not parsed here, so the upload
        // service reads whatever fields the caller sent.
        CacheUtil.setToken(mUniSDKInstance.getContext(), params.toJSONString());
        requestStoragePermissions();
        WakeUpUtil.startUploadService(mWXSDKInstance.getContext(), "logfile");
        // The reply is sent right after the service is started, without waiting for the upload,
        // and callback must be non-null here.
        callback.invoke(JsonResultGen.ok());
    }



    /**
     * 装载同步的数据
     */
    @UniJSMethod(uiThread = false)
    public void uploadWatchData(JSONObject params, UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:uploadWatchData", params);
        CacheUtil.setToken(mUniSDKInstance.getContext(), params.toJSONString());
        requestStoragePermissions();
        Context context = mUniSDKInstance.getContext();
        // A null argument is passed here, where the log upload passes a type string; the timer
        // service is started afterwards.
        WakeUpUtil.startUploadService(context, null);
        WakeUpUtil.startTimerService(context);
        callback.invoke(JsonResultGen.ok("数据正在同步"));
    }

    @UniJSMethod(uiThread = false)
    public void workoutRecordQuery(com.alibaba.fastjson.JSONObject params, UniJSCallback callback) {
        String[] permissions = getBluetoothPermissions();
        // As in commonHealthQuery, the query runs only inside the permission action, and each
        // record response reuses the kept-alive callback.
        requestPermissions4code(permissions, () -> historyDataService.workoutRecordQuery(params, callback::invokeAndKeepAlive, mWXSDKInstance.getContext()));
    }
}
