/*
 * Members every watch SDK service shares: it accepts an Android context and reports which SDK it
 * belongs to.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import com.zentavel.training.app.plugins.constant.SDKEnum;

/**
 * 各手表SDK服务的公共部分
 */
public interface SDKService {
    void setAndroidContext(Context context);

    SDKEnum getSDKEnum();
}
