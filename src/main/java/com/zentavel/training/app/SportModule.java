/*
 * Bridges watch data between the uni-app front end and the device services: status subscriptions,
 * a video-call message channel and heart-rate streaming. Six status kinds (battery, charging,
 * wearing, SOS, falls and heart-rate alarms) each use a lazily built HW service, which is handed
 * the JS callback for subscribe or unSubscribe. Video messages go out through SportService as
 * peer-to-peer messages of type 20. Incoming messages filtered to the same type come back as
 * SportVideo global events. Heart rate arrives through HeartRateService and is fired as HeartRate
 * global events. Both streams keep their sensor callback in a field, so the matching unsubscribe
 * can pass the same object.
 */
package com.zentavel.training.app;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.domain.bo.P2PBo;
import com.zentavel.training.app.plugins.domain.dto.HeartRateDto;
import com.zentavel.training.app.plugins.domain.dto.P2PDto;
import com.zentavel.training.app.plugins.domain.dto.P2PVedioDto;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.HeartRateService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.SportService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.service.hw.sub.BatteryServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.sub.ChargeServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.sub.FallDetectServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.sub.HeartAlarmServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.sub.SosEventServiceHWImpl;
import com.zentavel.training.app.plugins.service.hw.sub.WearStatusServiceHWImpl;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.google.gson.reflect.TypeToken;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Objects;

public class SportModule extends AbstractModule {

        // 检查设备状态
        private BatteryServiceHWImpl batteryServiceHW;
        /**
         * This and the neighbouring status fields start null. Each is built on the first subscribe
         * or unsubscribe call for its kind and then reused, so an unsubscribe reaches the same
         * instance that received the subscribe.
         */
        private ChargeServiceHWImpl chargeServiceHW;
        private WearStatusServiceHWImpl wearStatusServiceHW;
        private SosEventServiceHWImpl sosEventServiceHW;
        private FallDetectServiceHWImpl fallDetectServiceHW;
        private HeartAlarmServiceHWImpl heartAlarmServiceHW;

    /**
     * APP心率监听
     */
    private final HeartRateService heartRateService = SDKFactory.getDefaultHeartRateService();
    /**
     * Shared factory instance for peer-to-peer messages. Each message method sets the Android
     * context on it before use.
     */
    private final SportService sportService = SDKFactory.getDefaultSportService();

    @UniJSMethod(uiThread = true)
    @Deprecated
    public void sendTest(JSONObject jsonObject, UniJSCallback callback) {
        // Answers with a fixed JSON object and touches no service.
        JSONObject data = new JSONObject();
        data.put("code", "插件 sendTest 调用成功");
        // 执行回调
        callback.invoke(data);
    }


    /**
     * 心率监听
     */
    private IBaseSensorCallback<HeartRateDto> heartRateCallback;
    /**
     * 运动数据回调
     */
    private IBaseSensorCallback<P2PDto> sportCallback;

    /**
     * 发送视频通话消息
     */
    @UniJSMethod(uiThread = false)
    public void sendVideoMsg(JSONObject json, final UniJSCallback callback) {
        // The context is set on every call, before the message is built, so the service holds the
        // current instance's context.
        sportService.setAndroidContext(mUniSDKInstance.getContext());
        //发送p2p消息
        P2PVedioDto dto = JSON.toJavaObject(json, P2PVedioDto.class);
        P2PBo bo = new P2PBo();
        // Type 20 marks a video message. subscribeVideoMsg listens for the same number, so the two
        // must change together.
        bo.setMessageType(20);
        bo.setData(dto);
        // Only the failure and success hooks are overridden, so the JS callback hears whether
        // sending worked, with the service's error text on failure.
        sportService.sendP2PMsg(bo, new IBaseSensorCallback<P2PDto>() {
            @Override
            public void subFailCall(String errMsg) {
                if (callback != null) {
                    callback.invoke(JsonResultGen.fail(errMsg));
                }
            }

            @Override
            public void subSuccessCall() {
                if (callback != null) {
                    callback.invoke(JsonResultGen.ok("发送成功"));
                }
            }
        });
    }

    /**
     * 订阅：电量状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeBattery(final UniJSCallback callback) {
        Log.e("sport", "subscribeBattery: ======设备电量状态======");

        if (batteryServiceHW == null) {
            // The cached user and the module context are passed in only when the instance is first
            // built; later calls reuse it.
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            batteryServiceHW = new BatteryServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        // The JS callback is handed to the service as is; what it reports, and how often, is up to
        // that service.
        batteryServiceHW.subscribe(callback);

    }
    /**
     * 取消订阅：电量状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeBattery(UniJSCallback callback) {
        Log.e("sport", "unSubscribeBattery: ======设备电量状态======");

        // Building the service here too means an unsubscribe before any subscribe still reaches an
        // instance instead of a null field.
        if (batteryServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            batteryServiceHW = new BatteryServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        batteryServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅：充电状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeChargeStatus(final UniJSCallback callback) {
        Log.e("sport", "subscribeChargeStatus: ======设备充电状态======");

        if (chargeServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            chargeServiceHW = new ChargeServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        chargeServiceHW.subscribe(callback);

    }
    /**
     * 取消订阅：充电状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeChargeStatus(UniJSCallback callback) {
        Log.e("sport", "unSubscribeChargeStatus: ======设备充电状态======");

        if (chargeServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            chargeServiceHW = new ChargeServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        chargeServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅：佩戴状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeWearStatus(UniJSCallback callback) {
        Log.e("sport", "subscribeWearStatus: ======设备佩戴状态======");

        if (wearStatusServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            // Wear status follows the battery pattern: one instance per module, built on first use
            // by either method.
            wearStatusServiceHW = new WearStatusServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        wearStatusServiceHW.subscribe(callback);

    }
    /**
     * 取消订阅：佩戴状态
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeWearStatus(UniJSCallback callback) {
        Log.e("sport", "unSubscribeWearStatus: ======设备佩戴状态======");

        if (wearStatusServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            wearStatusServiceHW = new WearStatusServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        wearStatusServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅：SOS事件接收
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeSOSEvent(UniJSCallback callback) {
        Log.e("sport", "subscribeSOSEvent: ======SOS事件======");

        if (sosEventServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            sosEventServiceHW = new SosEventServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        sosEventServiceHW.subscribe(callback);

    }

    /**
     * 取消订阅：SOS事件接收
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeSOSEvent(UniJSCallback callback) {
        Log.e("sport", "unSubscribeSOSEvent: ======SOS事件======");

        if (sosEventServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            sosEventServiceHW = new SosEventServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        sosEventServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅：跌倒事件
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeFallDetectEvent(UniJSCallback callback) {
        Log.e("sport", "subscribeFallDetectEvent: ======跌倒事件======");

        if (fallDetectServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            // The same construction appears in both subscribe and unsubscribe for every kind, so
            // changing how one is built means changing it in both places.
            fallDetectServiceHW = new FallDetectServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        fallDetectServiceHW.subscribe(callback);

    }

    /**
     * 取消订阅：跌倒事件
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeFallDetectEvent(UniJSCallback callback) {
        Log.e("sport", "unSubscribeFallDetectEvent: ======跌倒事件======");

        if (fallDetectServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            fallDetectServiceHW = new FallDetectServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        fallDetectServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅：心率告警信息
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void subscribeHeartRateAlarm(UniJSCallback callback) {
        Log.e("sport", "subscribeHeartRateAlarm: ======心率告警信息======");

        if (heartAlarmServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            // Heart-rate alarms come through this separate HW service, not through the
            // HeartRateService used by subscribeHeartRate.
            heartAlarmServiceHW = new HeartAlarmServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        heartAlarmServiceHW.subscribe(callback);

    }

    /**
     * 取消订阅：心率告警信息
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeHeartRateAlarm(UniJSCallback callback) {
        Log.e("sport", "unSubscribeHeartRateAlarm: ======心率告警信息======");

        if (heartAlarmServiceHW == null) {
            AppUserVo appUserVo = CacheUtil.getAppUserVo(mUniSDKInstance.getContext());
            heartAlarmServiceHW = new HeartAlarmServiceHWImpl(appUserVo, mUniSDKInstance.getContext());
        }

        heartAlarmServiceHW.unSubscribe(callback);

    }

    /**
     * 订阅视频消息
     */
    @UniJSMethod(uiThread = false)
    public void subscribeVideoMsg(JSONObject json, final UniJSCallback callback) {
        // Each call builds a new sportCallback and overwrites the previous one, so only the latest
        // is available to unSubscribeVideoMsg.
        sportService.setAndroidContext(mUniSDKInstance.getContext());
        //只监听视频消息
        sportCallback = new IBaseSensorCallback<P2PDto>() {

            @Override
            public Integer listenMsgType() {
                // Tells the service which message type this callback wants; 20 matches what
                // sendVideoMsg sends.
                return 20;
            }

            //订阅失败
            @Override
            public void subFailCall(String errMsg) {
                // Failure and success here describe the subscription itself, not individual
                // messages.
                if (callback != null) {
                    callback.invoke(JsonResultGen.fail(errMsg));
                }
            }

            //订阅成功
            @Override
            public void subSuccessCall() {
                if (callback != null) {
                    callback.invoke(JsonResultGen.ok("订阅成功"));
                }
            }

            // Called for each received peer-to-peer message; the type check below keeps anything
            // other than video payloads out.
            @Override
            public void call(P2PDto dto) {//收到点对点消息
                //解析p2p消息
                P2PBo bo = GsonUtil.fromJson(dto.getData(), P2PBo.class);
                // The payload is first parsed without a type argument, just to read messageType.
                // Only type 20 is parsed again with a TypeToken, so its data becomes a P2PVedioDto
                // rather than Gson's untyped form.
                if (Objects.equals(bo.getMessageType(), 20)) {

                    //点对点发送  收到的消息
                    Type type = new TypeToken<P2PBo<P2PVedioDto>>() {
                    }.getType();

                    P2PBo<P2PVedioDto> videoBo = GsonUtil.fromJson(dto.getData(), type);

                    // The typed data is turned into a map by fastjson and delivered as the
                    // SportVideo global event. The JS callback only reports the subscription
                    // outcome.
                    Map<String, Object> messageResult = (Map)JSON.toJSON(videoBo.getData());
                    mUniSDKInstance.fireGlobalEventCallback("SportVideo", messageResult);
                }
            }
        };

        // The subscription waits for the Bluetooth permission step. The callback field is already
        // set, so an unsubscribe before the Runnable runs still passes this callback.
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                sportService.subscribeP2PMsg(sportCallback);
            }
        });
    }

    /**
     * 取消订阅视频消息
     */
    @UniJSMethod(uiThread = false)
    public void unSubscribeVideoMsg(JSONObject json, final UniJSCallback callback) {
        sportService.setAndroidContext(mUniSDKInstance.getContext());
        // Passes whatever callback the last subscribe left, which is null if none ever ran. The JS
        // side is told ok regardless of the outcome.
        sportService.unSubscribeP2PMsg(sportCallback);
        if (callback != null) {
            callback.invoke(JsonResultGen.ok());
        }
    }

        /**
         * 订阅心率
         */
    @UniJSMethod(uiThread = false)
    public void subscribeHeartRate(JSONObject json, final UniJSCallback callback) {
            //当前app心率监听
            heartRateService.setAndroidContext(mUniSDKInstance.getContext());

            //进入到app后 监听心率
            if (heartRateCallback == null) {
                // Registered only once. While heartRateCallback is set (until unsubscribeHeartRate),
                // later calls neither subscribe again nor answer the callback.
                heartRateCallback = new IBaseSensorCallback<HeartRateDto>() {
                    // Each heart-rate reading is converted to a map by fastjson and fired as the
                    // HeartRate global event, so readings go to global listeners rather than to
                    // the JS callback.
                    @Override
                    public void call(HeartRateDto dto) {
                        Map<String, Object> messageResult = (Map)JSON.toJSON(dto);
                        mUniSDKInstance.fireGlobalEventCallback("HeartRate", messageResult);
                    }
                };

                //用于在订阅之前对蓝牙权限进行判断
                requestPermissions4code(getBluetoothPermissions(), new Runnable() {
                    @Override
                    public void run() {
                        // The JS callback is answered ok only after the service subscription call
                        // returns inside the permission Runnable.
                        heartRateService.subscribeHeartRate(heartRateCallback);
                        callback.invoke(JsonResultGen.ok());
                    }
                });
            }
        }

    /**
     * 取消订阅心率
     */
    @UniJSMethod(uiThread = false)
    public void unsubscribeHeartRate(JSONObject json, final UniJSCallback callback) {
        heartRateService.setAndroidContext(mUniSDKInstance.getContext());
        heartRateService.unsubscribeHeartRate(heartRateCallback);
        // Setting the field back to null is what re-enables subscribeHeartRate; the service has
        // already been given the old object above to remove.
        heartRateCallback = null;
        if (callback != null) {
            callback.invoke(JsonResultGen.ok());
        }
    }




}
