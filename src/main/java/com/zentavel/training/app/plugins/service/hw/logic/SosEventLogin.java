/*
 * Base for HW device-event subscriptions such as fall detection. Subclasses build EventBo records,
 * and upload sends them as a list to ServerApi.DEVICE_EVENT together with the held user.
 */
package com.zentavel.training.app.plugins.service.hw.logic;

import com.zentavel.training.app.api.ServerApi;
import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.bo.EventBo;
import java.util.List;

/**
 * 设备事件上传的父类：持有缓存的用户
 */
public abstract class SosEventLogin implements IUpload {
    /**
     * The reference is fixed at construction. userId is read from it at event time, not copied
     * here.
     */
    protected final AppUserVo appUserVo;

    protected SosEventLogin(AppUserVo appUserVo) {
        this.appUserVo = appUserVo;
    }

    /**
     * 设备事件上报：后台线程 POST，结果交给 callback
     */
    protected void upload(List<EventBo> events, ServerCallback callback) {
        ServerApi.post(appUserVo, ServerApi.DEVICE_EVENT, events, callback);
    }
}
