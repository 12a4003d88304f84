/*
 * Exposes device switch reading, switch setting and device messaging to the uni-app front end.
 * Each method forwards the JSON argument to a shared DeviceSettingService and relays each service
 * reply to the JS callback. The two switch calls first go through requestPermissions4code with the
 * Bluetooth permissions and run the service call inside the Runnable it is given; exceptions while
 * this happens are answered with a generic error. Messaging has no permission step and keeps its
 * callback alive for later replies.
 */
package com.zentavel.training.app;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.service.DeviceSettingService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.XLogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 设备设置
 */
public class SettingModule extends AbstractModule {

    /**
     * Taken from SDKFactory once, when the module is created, and used by every method here.
     */
    private final DeviceSettingService deviceSettingService = SDKFactory.getDefaultDeviceSettingService();

    /**
     * 获取设备开关
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceSwitch(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:getDeviceSwitch", json);
        try {
            // The service call sits inside the Runnable, so it happens only when
            // requestPermissions4code runs it. The surrounding try covers exceptions raised while
            // this method executes.
            requestPermissions4code(getBluetoothPermissions(), new Runnable() {
                @Override
                public void run() {
                    deviceSettingService.getDeviceSwitch(json, new AppUniJSCallback() {
                        @Override
                        public void invoke(Object dto) {
                            XLogUtil.i("UniJSMethod:getDeviceSwitch invoke", dto);
                            // Service replies are passed through unchanged; with a null callback
                            // they are dropped.
                            if (callback != null) {
                                callback.invoke(dto);
                            }
                        }
                    }, mUniSDKInstance.getContext());
                }
            });
        } catch (Exception e) {
            XLogUtil.e("setDeviceSwitch", e);
            if (callback != null) {
                callback.invoke(JsonResultGen.fail("系统异常，请稍后再试！"));
            }
        }
    }


    @UniJSMethod(uiThread = true)
    @Deprecated
    public void sendTest(JSONObject jsonObject, UniJSCallback callback) {
        // Answers with a fixed JSON object without touching the service or the device.
        JSONObject data = new JSONObject();
        data.put("code", "插件 sendTest 调用成功");
        // 执行回调
        callback.invoke(data);
    }

    /**
     * 发送设备信息
     */
    @UniJSMethod(uiThread = false)
    public void sentDeviceMsg(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:sentDeviceMsg", json);
        // Unlike the switch calls, there is no permission step or try here: the service is called
        // directly with the JSON and the context.
        deviceSettingService.sentDeviceMsg(json, new AppUniJSCallback() {
            @Override
            public void invoke(Object dto) {
                XLogUtil.i("UniJSMethod:sentDeviceMsg invoke", dto);
                if (callback != null) {
                    // Kept alive: the watch's feedback comes later as 202.
                    callback.invokeAndKeepAlive(dto);
                }
            }

        }, mUniSDKInstance.getContext());
    }

    /**
     * 设置设备开关
     */
    @UniJSMethod(uiThread = false)
    public void setDeviceSwitch(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:setDeviceSwitch", json);

        try {
            // Same gating as getDeviceSwitch: setting waits for requestPermissions4code to run the
            // Runnable with the Bluetooth permissions.
            requestPermissions4code(getBluetoothPermissions(), new Runnable() {
                @Override
                public void run() {
                    deviceSettingService.setDeviceSwitch(json, new AppUniJSCallback() {
                        @Override
                        public void invoke(Object dto) {
                            XLogUtil.i("UniJSMethod:setDeviceSwitch invoke", dto);
                            if (callback != null) {
                                callback.invoke(dto);
                            }
                        }
                    }, mUniSDKInstance.getContext());
                }
            });
        } catch (Exception e) {
            XLogUtil.e("setDeviceSwitch", e);
            if (callback != null) {
                callback.invoke(JsonResultGen.fail("系统异常，请稍后再试！"));
            }
        }
    }
}
