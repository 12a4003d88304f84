/*
 * Base for HW device-status subscriptions such as battery and charge. Subclasses build a
 * DeviceStatusUploadBo from a device event and call upload, which posts it to
 * ServerApi.DEVICE_STATUS along with the user held here.
 */
package com.zentavel.training.app.plugins.service.hw.logic;

import com.zentavel.training.app.api.ServerApi;
import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.bo.DeviceStatusUploadBo;

/**
 * 设备事件上传的父类：持有缓存的用户
 */
public abstract class DevicesWearLogin implements IUpload {
    /**
     * The reference is fixed at construction. Subclasses read userId from it each time an event
     * arrives, so later edits to this object show up in later uploads.
     */
    protected final AppUserVo appUserVo;

    protected DevicesWearLogin(AppUserVo appUserVo) {
        this.appUserVo = appUserVo;
    }

    /**
     * 设备状态上报：后台线程 POST，结果交给 callback
     */
    protected void upload(DeviceStatusUploadBo bo, ServerCallback callback) {
        ServerApi.post(appUserVo, ServerApi.DEVICE_STATUS, bo, callback);
    }
}
