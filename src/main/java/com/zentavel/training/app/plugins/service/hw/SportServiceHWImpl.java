/*
 * Links the phone with an app on the wearable through the IndustryWear client. startListen
 * subscribes the cached device to the realtimeWorkoutData item. The shared serviceCallback then
 * publishes each message from one named sender as a P2PDto. sendP2PMsg turns a video control
 * message into a workoutControl setting sent to the device, and reports the outcome to the
 * caller's callback. The context must be set through setAndroidContext first, and each device call
 * needs both a MAC and a uuid in the cached device record; the uuid is the id given to the SDK.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.bo.P2PBo;
import com.zentavel.training.app.plugins.domain.dto.P2PDto;
import com.zentavel.training.app.plugins.domain.dto.P2PVedioDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.BaseTopic;
import com.zentavel.training.app.plugins.service.SportService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.Optional;

public class SportServiceHWImpl extends BaseTopic<P2PDto> implements SportService {

    /**
     * Shared by startListen and stopListen. Only code -1 is handled as an incoming message; any
     * other code, including plain acknowledgements, is logged as a failure.
     */
    private final ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onResult(int errorCode, String errorReason) {
            XLogUtil.i("SportServiceHWImpl", errorCode + "," + errorReason);

            if (errorCode == -1) {
                JSONObject jsonObject = JSON.parseObject(errorReason);
                int type = jsonObject.getIntValue("type");
                String from = jsonObject.getString("from");
                String data = jsonObject.getString("data");

                XLogUtil.i("registerReceiver：", "type：" + type + "from：" + from + "data：" + data);

                // Messages from any other sender are logged above and dropped.
                if ("com.gxtdg.training.watch".equals(from)) {
                    P2PDto p2PDto = new P2PDto();
                    p2PDto.setData(data);
                    publish(p2PDto);
                }
            } else {
                XLogUtil.e(" SportServiceHWImpl", "subscribeP2PMsg onResult FAIL");
            }
        }
    };

    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }


    @Override
    public void sendP2PMsg(P2PBo<?> p2PBo, IBaseSensorCallback<P2PDto> callback) {

        if (this.context == null) {    //context不能为空
            callback.subFailCall("context不能为空");
            return;
        }
        DeviceInfoVo device = CacheUtil.getMac(this.context);
        // Presence is checked on the MAC and on the uuid the request below is addressed by.
        String mac = Optional.ofNullable(device).map(DeviceInfoVo::getDeviceMac).orElse(null);
        // If no device is cached, mac is null and the test short-circuits before device.getUuid()
        // is reached.
        if (StringUtils.isEmpty(mac) || StringUtils.isEmpty(device.getUuid())) {
            callback.subFailCall("mac不能为空");
            return;
        }

        // Only message type 20 is accepted, and its data must then be a P2PVedioDto, or the cast
        // below throws.
        if (p2PBo.getMessageType().intValue() != 20) {
            callback.subFailCall("类型不匹配");
            return;
        }
        P2PVedioDto video = (P2PVedioDto)p2PBo.getData();
        int workoutAction = 0;
        // Maps video types 20 to 23 onto workout operations 1 to 4. For example, type 22 sends
        // operateType 3, while any other type leaves 0 and is rejected below.
        switch (video.getVideoType()) {
            case 20:
                workoutAction = 1;
                break;
            case 21:
                workoutAction = 2;
                break;
            case 22:
                workoutAction = 3;
                break;
            case 23:
                workoutAction = 4;
                break;
            default:
                break;
        }

        if (workoutAction == 0) {
            callback.subFailCall("类型不匹配");
            return;
        }

        DeviceManageClient client = IndustryWear.getDeviceManageClient(this.context);
        String deviceId = device.getUuid();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("settingKey", "workoutControl");
        JSONObject settingValue = new JSONObject();
        // workoutType is always 255 here; only operateType and operationTime vary between
        // requests.
        settingValue.put("workoutType", 255);
        settingValue.put("operateType", workoutAction);

        // Whole seconds: 1234567 ms becomes 1234 s.
        settingValue.put("operationTime", System.currentTimeMillis() / 1000L);
        jsonObject.put("settingValue", settingValue);
        // This local callback shadows the field, so the reply to set goes to the caller of
        // sendP2PMsg and not to the message listener.
        ServiceCallback serviceCallback = new ServiceCallback() {

            @Override
            public void onResult(int errorCode, String errorReason) {
                XLogUtil.i("workoutControl", errorCode + "," + errorReason);
                if (errorCode == 0) {
                    callback.subSuccessCall();
                    XLogUtil.i(" Iwearservice", "sendP2PMsg onResult SUCCESS");
                } else {
                    callback.subFailCall("联动失败");
                    XLogUtil.e(" Iwearservice", "sendP2PMsg onResult FAIL");
                }
            }
        };
        client.set(deviceId, jsonObject.toString(), serviceCallback);
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setContext(context);
    }

    /**
     * 开始监听
     */
    @Override
    public void startListen() {
        if (this.context == null) {    //context不能为空
            this.subFailCall("context不能为空");
            return;
        }
        DeviceInfoVo device = CacheUtil.getMac(this.context);
        String mac = Optional.ofNullable(device).map(DeviceInfoVo::getDeviceMac).orElse(null);
        if (StringUtils.isEmpty(mac) || StringUtils.isEmpty(device.getUuid())) {
            this.subFailCall("mac不能为空");
            return;
        }


        DeviceManageClient client = IndustryWear.getDeviceManageClient(this.context);

        JSONObject item = new JSONObject();
        item.put("item", "realtimeWorkoutData");
        String topic = item.toString();
        client.subscribe(device.getUuid(), topic, serviceCallback);

        // Success is reported through subSuccessCall as soon as the request is issued, without
        // waiting for the SDK's result, which arrives later in serviceCallback.
        XLogUtil.i(" Iwearservice", "subscribeP2PMsg onResult SUCCESS");
        this.subSuccessCall();


    }

    @Override
    public void stopListen() {

        // A missing context or device ends this call silently, whereas startListen reports a
        // failure in those cases.
        if (this.context == null) {    //context不能为空
            return;
        }
        DeviceInfoVo device = CacheUtil.getMac(this.context);
        String mac = Optional.ofNullable(device).map(DeviceInfoVo::getDeviceMac).orElse(null);
        if (StringUtils.isEmpty(mac) || StringUtils.isEmpty(device.getUuid())) {
            return;
        }

        DeviceManageClient client = IndustryWear.getDeviceManageClient(this.context);

        JSONObject item = new JSONObject();
        item.put("item", "realtimeWorkoutData");
        String topic = item.toString();
        // Unsubscribes with the same serviceCallback instance and topic text that startListen
        // used.
        client.unSubscribe(device.getUuid(), topic, serviceCallback);
    }

    @Override
    public void subscribeP2PMsg(IBaseSensorCallback<P2PDto> callback) {
        super.subscriber(callback);
    }

    @Override
    public void unSubscribeP2PMsg(IBaseSensorCallback<P2PDto> callback) {
        super.unSubscriber(callback);
    }

}
