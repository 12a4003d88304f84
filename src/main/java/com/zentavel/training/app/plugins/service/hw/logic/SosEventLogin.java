package com.zentavel.training.app.plugins.service.hw.logic;

import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.bo.EventBo;
import java.util.List;

/**
 * 设备事件上传的父类：持有缓存的用户
 */
public abstract class SosEventLogin implements IUpload {
    protected final AppUserVo appUserVo;

    protected SosEventLogin(AppUserVo appUserVo) {
        this.appUserVo = appUserVo;
    }

    // The upload to the server comes with the device-event issue.
    protected void upload(List<EventBo> bo, ServerCallback callback) {
    }
}
