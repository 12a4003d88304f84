/*
 * Streams live heart-rate readings from a wearable reached through the IndustryWear device client.
 * startListen subscribes the device found in CacheUtil to the realtimeHeartRateData item. The
 * shared serviceCallback turns each JSON reading into a HeartRateDto and hands it to publish.
 * stopListen unsubscribes with that same callback instance. Callers register their sensor
 * callbacks through subscribeHeartRate. setAndroidContext must run before listening starts,
 * because both listen methods return without doing anything while the context is null.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.HeartRateDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.BaseTopic;
import com.zentavel.training.app.plugins.service.HeartRateService;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.Arrays;
import java.util.Optional;

public class HeartRateServiceHWImpl extends BaseTopic<HeartRateDto> implements HeartRateService {

    /**
     * Result codes handled as success; a result with any other code is only logged.
     */
    private final int[] successCode = new int[]{0, 8};

    /**
     * One callback instance serves subscribe, unsubscribe and incoming readings, so
     * acknowledgements pass through the same parsing as data.
     */
    private final ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onResult(int errorCode, String errorReason) {
            XLogUtil.i("serviceCallback", errorCode + "," + errorReason);
            if (Arrays.stream(successCode).anyMatch(i -> i == errorCode)) {
                // A reading's errorReason is its JSON payload; the acknowledgement of a subscribe
                // or unsubscribe may not be JSON.
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSON.parseObject(errorReason);
                } catch (Exception ignored) {
                }
                // Only payloads with a heartRate field are published. For example, code 8 with
                // {"heartRate":72} yields a dto with rate 72 and whatever timeStamp the payload
                // carries. An acknowledgement with no heartRate, or text that failed to parse, is
                // dropped.
                Integer heartRate = jsonObject == null ? null : jsonObject.getInteger("heartRate");
                if (heartRate != null) {
                    HeartRateDto heartRateDto = new HeartRateDto();
                    heartRateDto.setHeartRate(heartRate);
                    heartRateDto.setTimestamp(jsonObject.getLong("timeStamp"));
                    publish(heartRateDto);
                }
            }
        }
    };

    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }

    @Override
    public void setAndroidContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void startListen() {

        if (this.context == null) {    //context不能为空
            return;
        }
        // The id given to the SDK is the uuid of the cached device record; a missing record or an
        // empty uuid ends the call silently.
        DeviceInfoVo device = CacheUtil.getMac(this.context);
        String deviceId = Optional.ofNullable(device).map(DeviceInfoVo::getUuid).orElse(null);

        if (StringUtils.isEmpty(deviceId)) {//设备的Id不能为空
            return;
        }
        DeviceManageClient client = IndustryWear.getDeviceManageClient(this.context);
        JSONObject object = new JSONObject();
        object.put("item", "realtimeHeartRateData");
        client.subscribe(deviceId, object.toString(), serviceCallback);
    }

    @Override
    public void stopListen() {

        if (this.context == null) {    //context不能为空
            return;
        }
        DeviceInfoVo device = CacheUtil.getMac(this.context);
        String deviceId = Optional.ofNullable(device).map(DeviceInfoVo::getUuid).orElse(null);

        if (StringUtils.isEmpty(deviceId)) {//设备的Id不能为空
            return;
        }
        DeviceManageClient client = IndustryWear.getDeviceManageClient(this.context);
        JSONObject object = new JSONObject();
        object.put("item", "realtimeHeartRateData");
        // Passes the same serviceCallback instance that startListen subscribed with.
        client.unSubscribe(deviceId, object.toString(), serviceCallback);
    }

    @Override
    public void subscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback) {
        super.subscriber(callback);
    }

    @Override
    public void unsubscribeHeartRate(IBaseSensorCallback<HeartRateDto> callback) {
        super.unSubscriber(callback);
    }


}
