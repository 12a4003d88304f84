/*
 * Opens the app's HealkitActivity for data sync and answers the caller at once; getSDKEnum returns
 * null here.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.service.HealthKitService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.JsonResultGen;

public class HealthKitServiceHWImpl implements HealthKitService {
    @Override
    public void setAndroidContext(Context context) {
    }

    @Override
    public SDKEnum getSDKEnum() {
        return null;
    }

    @Override
    public void createDataSync(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        // The activity is named by a class name string inside this app's package.
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.zentavel.training.app.HealkitActivity");
        context.startActivity(intent);
        // ok is sent as soon as startActivity returns, so it reports only that the launch was
        // requested.
        callback.invoke(JsonResultGen.ok());
    }

}
