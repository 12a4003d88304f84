package com.zentavel.training.app.logic;

import android.content.Context;

import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;

/**
 * 按数据类型创建上传任务
 */
public class LogicFactory {
    // Upload kinds come with the upload issue; until then every kind is unknown.
    public static IUpload createUploadService(AppUserVo appUserVo, Context context, String uploadType) {
        throw new IllegalArgumentException("未知的上传类型：" + uploadType);
    }
}
