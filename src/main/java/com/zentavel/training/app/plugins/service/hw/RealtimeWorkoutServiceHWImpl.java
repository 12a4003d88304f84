/*
 * Subscribes to live workout data from the wearable through the IndustryWear client, and sends
 * settings to it. A single ServiceCallback, built in the instance initializer, routes each SDK
 * result to whichever IBaseSensorCallback is held in realtimeWorkoutJsCallback. Code 0 means a
 * subscribe or unsubscribe was acknowledged, code 8 carries a data payload, and any other code is
 * a failure. subscribe stores the caller's callback there before subscribing, and unSubscribe
 * swaps in an adapter that reports the acknowledgement to the caller's AppUniJSCallback. Each
 * method takes its own Context, and setAndroidContext keeps nothing.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.RealtimeWorkoutDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.RealtimeWorkoutService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.Optional;

/**
 * 实时健康数据流
 */
public class RealtimeWorkoutServiceHWImpl implements RealtimeWorkoutService {

    /**
     * Holds only one subscriber: a later subscribe or unSubscribe overwrites it, and while it is
     * null every result is only logged.
     */
    private IBaseSensorCallback<RealtimeWorkoutDto> realtimeWorkoutJsCallback;
    /**
     * The same request text is used for subscribe and unsubscribe, so both name the
     * realtimeWorkoutData item.
     */
    private final JSONObject realtimeWorkoutDataParam = new JSONObject();
    private final ServiceCallback realtimeWorkoutCallback ;

    {//设置订阅实时数据参数
        realtimeWorkoutDataParam.put("item", "realtimeWorkoutData");
        realtimeWorkoutCallback = new ServiceCallback() {
            @Override
            public void onResult(int errorCode, String errorReason) {

                XLogUtil.d("realtimeWorkoutCallback", errorCode + "," + errorReason);

                if (realtimeWorkoutJsCallback != null) {
                    if (errorCode == 0) {   //  订阅回调
                        realtimeWorkoutJsCallback.subSuccessCall();
                    } else if (errorCode == 8) {    //  实时监听数据
                        // The whole payload goes into the dto as is, without picking out fields.
                        JSONObject jsonObject = JSON.parseObject(errorReason);
                        RealtimeWorkoutDto realtimeWorkoutDto = new RealtimeWorkoutDto();
                        realtimeWorkoutDto.setJsonObject(jsonObject);
                        realtimeWorkoutJsCallback.call(realtimeWorkoutDto);
                    } else {    //  fail
                        realtimeWorkoutJsCallback.subFailCall(errorReason);
                    }
                }

            }
        };
    }

    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }

    @Override
    public void setAndroidContext(Context context) {

    }

    @Override
    public void sendRealtimeWorkout(JSONObject jsonObject, AppUniJSCallback callback, @NonNull Context context){
        DeviceManageClient client = IndustryWear.getDeviceManageClient(context);
        DeviceInfoVo device = CacheUtil.getMac(context);
        String deviceId = Optional.ofNullable(device).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {//设备的Id不能为空
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }

        // jsonObject is sent unchanged as the request body, and the reply goes only to this call's
        // callback, not to the subscription callback.
        client.set(deviceId, jsonObject.toString(), (errorCode, errorReason) -> {
            XLogUtil.i("sendRealtimeWorkoutCallback", errorCode + "," + errorReason);
            if (callback != null) {
                if (errorCode == 0) {
                    JSONObject reply = null;
                    try {
                        reply = JSON.parseObject(errorReason);
                    } catch (Exception ignored) {
                    }

                    // Code 0 with a JSON body returns that body through restResult with code 202
                    // and message "0". A body that is empty or not JSON gives a plain ok result.
                    callback.invoke(reply == null ? JsonResultGen.ok() : JsonResultGen.restResult(202, "" + errorCode, reply));
                } else {    //  fail
                    callback.invoke(JsonResultGen.fail(errorReason));
                }
            }
        });
    }

    @Override
    public void subscribe(IBaseSensorCallback<RealtimeWorkoutDto> realtimeWorkoutJsCallback, @NonNull Context context) {
        // The callback is stored before the device check, so a missing device id is reported
        // through it as a subscription failure.
        this.realtimeWorkoutJsCallback = realtimeWorkoutJsCallback;

        DeviceManageClient client = IndustryWear.getDeviceManageClient(context);
        DeviceInfoVo device = CacheUtil.getMac(context);
        String deviceId = Optional.ofNullable(device).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {//设备的Id不能为空
            this.realtimeWorkoutJsCallback.subFailCall("设备的Id不能为空！");
            return;
        }
        client.subscribe(deviceId, realtimeWorkoutDataParam.toString(), realtimeWorkoutCallback);
    }

    @Override
    public void unSubscribe(AppUniJSCallback callback, @NonNull Context context) {
        DeviceManageClient client = IndustryWear.getDeviceManageClient(context);
        DeviceInfoVo device = CacheUtil.getMac(context);
        String deviceId = Optional.ofNullable(device).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {//设备的Id不能为空
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        // The reply to this request answers the caller, and the subscriber gets no more calls.
        this.realtimeWorkoutJsCallback = new IBaseSensorCallback<RealtimeWorkoutDto>() {
            @Override
            public void subSuccessCall() {
                callback.invoke(JsonResultGen.ok());
            }

            @Override
            public void subFailCall(String message) {
                callback.invoke(JsonResultGen.fail(message));
            }
        };
        // Uses the same realtimeWorkoutCallback, so the acknowledgement reaches the adapter set
        // just above.
        client.unSubscribe(deviceId, realtimeWorkoutDataParam.toString(), realtimeWorkoutCallback);
    }


}
