/*
 * Subscribes to charge-status changes on the cached HW device and uploads each reported status as
 * a device status. subscribe and unSubscribe store the JS callback, then send the request through
 * DeviceEvents. The SDK replies go to serviceCallback, which forwards plain result codes to the JS
 * side and turns event payloads into log-only uploads. Nothing is sent when the context is missing
 * or no device uuid is cached.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.huawei.health.industry.client.callback.ServiceCallback;
import com.zentavel.training.app.bo.DeviceStatusUploadBo;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.hw.logic.DevicesWearLogin;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 充电状态订阅：code 8 {"chargeStatus":n} 上报为 deviceType 3 的状态 n
 */
public class ChargeServiceHWImpl extends DevicesWearLogin {

    private final Context context;
    /**
     * Read lazily by serviceCallback through a supplier, so replies reach the callback stored most
     * recently.
     */
    private UniJSCallback jsCallback;

    public ChargeServiceHWImpl(AppUserVo appUserVo, Context context) {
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
    private final ServiceCallback serviceCallback = DeviceEvents.callback("ChargeServiceHWImpl", () -> jsCallback, 8, event -> {
        // Runs once per event. For example, a payload of {"chargeStatus":1} becomes status 1 under
        // the user's current id.
        DeviceStatusUploadBo bo = new DeviceStatusUploadBo();
        bo.setUserId(appUserVo.getUserId());
        bo.setStatus(event.getInteger("chargeStatus"));
        bo.setDeviceType(3);
        upload(bo, DeviceEvents.logResult("充电", bo));
    });

    public void subscribe(final UniJSCallback jsCallback) {
        // Without a context, nothing is stored or sent and the JS callback is never invoked.
        if (context == null) {
            return;
        }
        // Stored before the request so that the SDK's reply can find it.
        this.jsCallback = jsCallback;
        DeviceEvents.request(context, "chargeStatus", true, serviceCallback);
    }

    public void unSubscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        this.jsCallback = jsCallback;
        DeviceEvents.request(context, "chargeStatus", false, serviceCallback);
    }
}
