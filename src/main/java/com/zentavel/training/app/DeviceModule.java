/*
 * Exposes device scanning, pairing, connecting, disconnecting, deleting, listing and factory reset
 * to uni-app JavaScript, each as a thin wrapper over one shared DeviceConnectService. Every
 * Bluetooth operation first goes through requestPermissions4code, so it runs at once, or only
 * after the user grants the Bluetooth set, and it is dropped on denial. Results reach JS through
 * forward, which logs each one and keeps the JS callback alive for scan and add, where several
 * results arrive. gotoBind and bindDevice skip the permission step: one opens the bind screen, the
 * other only caches the chosen device.
 */
package com.zentavel.training.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.DeviceConnectService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.XLogUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 设备连接
 */
public class DeviceModule extends AbstractModule {

    /**
     * Request code passed along when the bind screen is launched.
     */
    private static final int REQUEST_CODE_BIND = 2001;

    /**
     * One service instance, taken from SDKFactory when the module is created and shared by every
     * call on this module.
     */
    private final DeviceConnectService deviceConnectService = SDKFactory.getDefaultDeviceConnectService();

    /**
     * Forwards a service result to JS, skipping a null callback. keepAlive keeps the JS callback
     * for later results (addDevice also receives every later connection change).
     */
    private AppUniJSCallback forward(final String method, final UniJSCallback callback, final boolean keepAlive) {
        // Logging happens before the null check, so every result is logged even when JS passed no
        // callback.
        return new AppUniJSCallback() {
            @Override
            public void invoke(Object dto) {
                XLogUtil.i("UniJSMethod:" + method + " invoke", dto);
                if (callback == null) {
                    return;
                }
                // invokeAndKeepAlive leaves the JS callback usable for further results; invoke
                // lets uni-app release it after this one.
                if (keepAlive) {
                    callback.invokeAndKeepAlive(dto);
                } else {
                    callback.invoke(dto);
                }
            }
        };
    }

    /**
     * 初始化SDK：证书、日志与连接状态监听，只调用一次
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject json, UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:init", json);
        // No permission check here; JS gets ok as soon as this call returns, and the service's own
        // outcome is not passed back.
        deviceConnectService.init(mUniSDKInstance.getContext());
        if (callback != null) {
            callback.invoke(JsonResultGen.ok());
        }
    }

    /**
     * 扫描设备
     */
    @UniJSMethod(uiThread = false)
    public void scanDevice(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:scanDevice", json);
        // If permissions are missing, this waits for the dialog; on denial neither the service nor
        // the JS callback is ever called, and the same holds for every wrapper below.
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                // keepAlive is true because a scan reports several devices to the same JS
                // callback.
                deviceConnectService.scanDevice(json, forward("scanDevice", callback, true), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 配对设备，之后的连接状态变化以 202 回调
     */
    @UniJSMethod(uiThread = false)
    public void addDevice(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:addDevice", json);
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                deviceConnectService.addDevice(json, forward("addDevice", callback, true), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 连接设备，identify 为绑定设备的mac
     */
    @UniJSMethod(uiThread = false)
    public void connectDevice(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:connectDevice", json);
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                // A single result is expected, so the JS callback is released after it.
                deviceConnectService.connectDevice(json, forward("connectDevice", callback, false), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 断开设备
     */
    @UniJSMethod(uiThread = false)
    public void disconnectDevice(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:disconnectDevice", json);
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                deviceConnectService.disconnectDevice(json, forward("disconnectDevice", callback, false), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 删除设备
     */
    @UniJSMethod(uiThread = false)
    public void deleteDevice(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:deleteDevice", json);
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                deviceConnectService.deleteDevice(json, forward("deleteDevice", callback, false), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 已配对设备列表
     */
    @UniJSMethod(uiThread = false)
    public void getDeviceList(final UniJSCallback callback) {
        // Unlike the other methods, the request itself is not logged; only the result is logged,
        // by forward.
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                deviceConnectService.getDeviceList(forward("getDeviceList", callback, false), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 恢复出厂设置
     */
    @UniJSMethod(uiThread = false)
    public void factoryReset(final JSONObject json, final UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:factoryReset", json);
        requestPermissions4code(getBluetoothPermissions(), new Runnable() {
            @Override
            public void run() {
                deviceConnectService.factoryReset(json, forward("factoryReset", callback, false), mUniSDKInstance.getContext());
            }
        });
    }

    /**
     * 打开SDK的绑定页面
     */
    @UniJSMethod(uiThread = true)
    public void gotoBind(final UniJSCallback callback) {
        // Runs on the UI thread because it opens a screen; the context must be an Activity or the
        // cast throws ClassCastException.
        deviceConnectService.gotoBind((Activity) mUniSDKInstance.getContext(), REQUEST_CODE_BIND);
        // ok is sent right after gotoBind returns; the outcome of binding is not passed to JS.
        if (callback != null) {
            callback.invoke(JsonResultGen.ok());
        }
    }

    /**
     * 绑定设备：缓存所选设备，供其它功能使用
     */
    @UniJSMethod(uiThread = false)
    public void bindDevice(JSONObject json, UniJSCallback callback) {
        XLogUtil.i("UniJSMethod:bindDevice", json);
        // Fields are mapped by name onto DeviceInfoVo; a null json throws NullPointerException
        // here.
        DeviceInfoVo deviceInfoVo = json.toJavaObject(DeviceInfoVo.class);
        // Stored through CacheUtil under the module's context, then echoed to JS as the ok
        // payload.
        CacheUtil.setMac(mUniSDKInstance.getContext(), deviceInfoVo);
        if (callback != null) {
            callback.invoke(JsonResultGen.ok(deviceInfoVo));
        }
    }
}
