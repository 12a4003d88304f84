/*
 * Implements the device connection service on the TD SDK, passing connect, disconnect and
 * device-list requests to HiHealthDataStore and answering the JS callback asynchronously from each
 * ResultCallback. Init, scan, add, delete, factory reset and status subscription have empty
 * bodies, so calling them does nothing and never invokes their callbacks. Each working method
 * turns status code 0 into ok and any other code into a failure carrying that code. Exceptions
 * thrown while starting a request are logged, and the callback is then left unanswered. gotoBind
 * opens a separate activity for binding rather than calling the SDK.
 */
package com.zentavel.training.app.plugins.service.td;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.DeviceConnectionStatusDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.DeviceConnectService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.google.gson.reflect.TypeToken;
import com.tdtech.iwear.listener.ResultCallback;
import com.tdtech.iwearkit.data.store.HiHealthDataStore;

import java.lang.reflect.Type;
import java.util.List;

public class DeviceConnectServiceTDImpl implements DeviceConnectService {
    @Override
    public void init(@NonNull Context context) {}
    @Override
    public void scanDevice(JSONObject configs, final AppUniJSCallback callback, @NonNull Context context) {}
    @Override
    public void addDevice(final JSONObject configs, final AppUniJSCallback callback, @NonNull Context context) {
    }
    /**
     * 连接设备
     * <p/>
     *
     * @param configs  设备配置
     * @param callback 回调
     */
    @Override
    public void connectDevice(JSONObject configs,final AppUniJSCallback callback, @NonNull Context context) {
        // Both values are read without checks; a missing key yields null, which is passed to the
        // SDK unchanged.
        String deviceName = configs.getString("deviceName");
        String identify = configs.getString("identify");
        try {
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(int statusCode, Object data) {
                    XLogUtil.d("connectDevice onResult: ", statusCode + " data= " + data);
                    // A null callback still lets the request run; only the reply is dropped.
                    if (callback == null) {
                        return;
                    }
                    if (statusCode == 0) {
                        callback.invoke(JsonResultGen.ok());
                    } else {
                        // The failure text embeds the code, so status 3 gives "连接失败，statusCode:3".
                        callback.invoke(JsonResultGen.fail("连接失败，statusCode:" + statusCode));
                    }
                }
            };
            // The result arrives later through resultCallback; the surrounding try only catches
            // exceptions thrown synchronously by this call.
            HiHealthDataStore.connectDevice(context, deviceName, identify, resultCallback);
        } catch (Exception e) {
            XLogUtil.e("connectDevice ", e);
        }
    }
    @Override
    public void subscribeConnectionStatusChange(final IBaseSensorCallback<DeviceConnectionStatusDto> callback) {
    }
    /**
     * 断开连接
     *
     * @param configs  设备配置
     * @param callback 回调
     */
    @Override
    public void disconnectDevice(JSONObject configs,final AppUniJSCallback callback, @NonNull Context context) {
        // Disconnecting needs only identify; deviceName is not read here.
        String identify = configs.getString("identify");
        try {
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(int statusCode, Object data) {
                    XLogUtil.d("disconnectDevice onResult: ", statusCode + " data= " + data);
                    if (callback == null) {
                        return;
                    }
                    if (statusCode == 0) {
                        callback.invoke(JsonResultGen.ok());
                    } else {
                        callback.invoke(JsonResultGen.fail("断开连接失败，statusCode:" + statusCode));
                    }
                }
            };
            // As in connectDevice, an exception before the SDK accepts the request is only logged,
            // so the callback is never called.
            HiHealthDataStore.disconnectDevice(context, identify, resultCallback);
        } catch (Exception e) {
            XLogUtil.e("disconnectDevice ", e);
        }
    }
    /**
     * 连接状态变化
     *
     * @param connectionStatusDto 连接状态dto
     */
    @Override
    public void connectionStatusChange(DeviceConnectionStatusDto connectionStatusDto, @NonNull Context context) {

    }
    @Override
    public void deleteDevice(final JSONObject configs, final AppUniJSCallback callback, @NonNull Context context) {
    }
    @Override
    public void factoryReset(final JSONObject configs, final AppUniJSCallback callback, @NonNull Context context) {
    }
    /**
     * 获取设备列表   异步获取
     */
    @Override
    public void getDeviceList(final AppUniJSCallback callback, @NonNull Context context) {
        try {
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(int statusCode, Object data) {
                    XLogUtil.d("getDeviceList onResult: ", statusCode + " data= " + data);
                    if (callback == null) {
                        return;
                    }
                    if (statusCode == 0) {
                        // On success, data is turned into text and parsed by Gson as a JSON array
                        // of DeviceInfoVo, which is returned inside the ok result.
                        Type deviceInfoListType = new TypeToken<List<DeviceInfoVo>>(){}.getType();
                        List<DeviceInfoVo> devices = GsonUtil.fromJson(data.toString(), deviceInfoListType);
                        callback.invoke(JsonResultGen.ok(devices));
                    } else {
                        callback.invoke(JsonResultGen.fail("statusCode:" + statusCode));
                    }
                }
            };
            HiHealthDataStore.getDeviceList(context, resultCallback);
        } catch (Exception e) {
            XLogUtil.e("getDeviceList ", e);
        }
    }
    @Override
    public void setAndroidContext(Context context) {
    }
    @Override
    public SDKEnum getSDKEnum() {
        // Marks this implementation as the TD SDK variant.
        return SDKEnum.TD;
    }
    /**
     * 跳转到设备绑定的页面
     *
     * @param activity 当前页面
     * @param reqCode  请求跳转的页面结果编号
     */
    @Override
    public void gotoBind(Activity activity, int reqCode) {
        // The activity class is resolved inside this app's own package, so it has to be declared
        // by the host app; its result comes back to the activity's onActivityResult with reqCode.
        ComponentName componentName = new ComponentName(activity.getPackageName(), "com.tdtech.wear.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        activity.startActivityForResult(intent, reqCode);
    }
}
