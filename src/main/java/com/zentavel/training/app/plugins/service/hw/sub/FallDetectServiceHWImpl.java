package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.hw.logic.SosEventLogin;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 设备事件订阅（随设备事件的议题补全）
 */
public class FallDetectServiceHWImpl extends SosEventLogin {
    private final Context context;

    public FallDetectServiceHWImpl(AppUserVo appUserVo, Context context) {
        super(appUserVo);
        this.context = context;
    }

    @Override
    public void execute() {
    }

    public void subscribe(final UniJSCallback callback) {
    }

    public void unSubscribe(final UniJSCallback callback) {
    }
}
