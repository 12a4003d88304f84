/*
 * Subscribes a JS caller to the wearable's heart-rate alarm event, or unsubscribes it, and uploads
 * each alarm as an event for the current user. subscribe and unSubscribe both store the caller's
 * callback first. They then send the same request name with true or false, always passing the one
 * serviceCallback built at construction. That callback reads the jsCallback field when it runs, so
 * it answers whoever called last. Its handler turns a matching event into a single-element EventBo
 * list for upload.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.huawei.health.industry.client.callback.ServiceCallback;
import com.zentavel.training.app.bo.EventBo;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.hw.logic.SosEventLogin;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Collections;

/**
 * 心率告警订阅：code 10 上报为 warningType 3 的事件
 */
public class HeartAlarmServiceHWImpl extends SosEventLogin {

    /**
     * May be null; subscribe and unSubscribe then return without storing the callback or sending a
     * request, so that caller gets no reply through this class.
     */
    private final Context context;
    private UniJSCallback jsCallback;

    public HeartAlarmServiceHWImpl(AppUserVo appUserVo, Context context) {
        super(appUserVo);
        this.context = context;
    }

    @Override
    public void execute() {
    }

    /**
     * Shared by subscribe and unSubscribe, so results reach whichever JS callback was stored last.
     */
    private final ServiceCallback serviceCallback = DeviceEvents.callback("HeartAlarmServiceHWImpl", () -> jsCallback, 10, event -> {
        // appUserVo is read when this handler runs, not when the service is built.
        EventBo bo = new EventBo();
        bo.setUserId(appUserVo.getUserId());
        bo.setWarningType(3);
        upload(Collections.singletonList(bo), DeviceEvents.logResult("心率告警上报", bo));
    });

    public void subscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        this.jsCallback = jsCallback;
        // true turns the device event on; unSubscribe sends false with the same name and the same
        // callback object.
        DeviceEvents.request(context, "heartRateAlarmEvent", true, serviceCallback);
    }

    public void unSubscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        this.jsCallback = jsCallback;
        DeviceEvents.request(context, "heartRateAlarmEvent", false, serviceCallback);
    }
}
