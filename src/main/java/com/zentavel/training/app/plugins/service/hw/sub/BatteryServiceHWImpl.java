/*
 * Subscribes to battery-level changes on the cached HW device and uploads each reported level as a
 * device status. subscribe and unSubscribe store the JS callback, then send the request through
 * DeviceEvents. The SDK replies go to serviceCallback: plain result codes are forwarded to the
 * stored JS callback, while event payloads become uploads that only log their outcome. A
 * subscription therefore needs both a context and a cached device uuid before anything is sent.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.huawei.health.industry.client.callback.ServiceCallback;
import com.zentavel.training.app.bo.DeviceStatusUploadBo;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.hw.logic.DevicesWearLogin;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 电量变化订阅：code 8 {"batteryLevel":n} 上报为 deviceType 1 的状态 n
 */
public class BatteryServiceHWImpl extends DevicesWearLogin {

    private final Context context;
    /**
     * Read lazily by serviceCallback through a supplier, so each SDK reply goes to the value
     * current at that moment.
     */
    private UniJSCallback jsCallback;

    public BatteryServiceHWImpl(AppUserVo appUserVo, Context context) {
        super(appUserVo);
        this.context = context;
    }

    /**
     * Does nothing. Uploads are triggered from serviceCallback instead.
     */
    @Override
    public void execute() {
    }

    /**
     * Shared by subscribe and unSubscribe, so results reach whichever JS callback was stored last.
     */
    private final ServiceCallback serviceCallback = DeviceEvents.callback("BatteryServiceHWImpl", () -> jsCallback, 8, event -> {
        // Runs once per event. For example, {"batteryLevel":75} yields status 75, tagged with the
        // user's current id.
        DeviceStatusUploadBo bo = new DeviceStatusUploadBo();
        bo.setUserId(appUserVo.getUserId());
        bo.setStatus(event.getInteger("batteryLevel"));
        bo.setDeviceType(1);
        upload(bo, DeviceEvents.logResult("电量", bo));
    });

    public void subscribe(final UniJSCallback jsCallback) {
        // Without a context, nothing is stored or sent and the JS callback is never invoked.
        if (context == null) {
            return;
        }
        // Stored before the request so that the SDK's reply can find it.
        this.jsCallback = jsCallback;
        DeviceEvents.request(context, "batteryLevel", true, serviceCallback);
    }

    public void unSubscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        this.jsCallback = jsCallback;
        DeviceEvents.request(context, "batteryLevel", false, serviceCallback);
    }
}
