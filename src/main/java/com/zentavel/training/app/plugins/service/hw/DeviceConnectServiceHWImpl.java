/*
 * Connects JS-side device requests to the IndustryWear device connect and device manage clients,
 * and turns each SDK result code into a JsonResultGen ok or fail result for an AppUniJSCallback.
 * init must run first: through HWInitSetting it sets the certificate and log switch and registers
 * the status receiver, which later feeds connectionStatusChange. Delete, connect and disconnect
 * first compare the request's "identify" value with the MAC of the device record from
 * CacheUtil.getMac, then use that record's uuid as the SDK device id. Factory reset uses the
 * cached uuid without the MAC check. The scan, add, delete, connect and disconnect callbacks are
 * kept in instance fields, so each new call replaces the callback that an earlier pending request
 * will answer.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.DeviceConnectionStatusDto;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.domain.vo.DeviceScanVo;
import com.zentavel.training.app.plugins.service.BaseTopic;
import com.zentavel.training.app.plugins.service.DeviceConnectService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.deviceconnect.DeviceConnectClient;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * 设备连接服务实现（华为）
 */
public class DeviceConnectServiceHWImpl extends BaseTopic<DeviceConnectionStatusDto> implements DeviceConnectService {
    /**
     * Each field is overwritten by the next call of its method and read only when the SDK answers,
     * so a late reply to an older request reaches the newest stored callback.
     */
    private AppUniJSCallback scanJsCallback;
    /**
     * Besides the add result, this callback also gets every later connection status change, with
     * code 202, until another addDevice call replaces it.
     */
    private AppUniJSCallback addJsCallback;
    private AppUniJSCallback deleteJsCallback;
    private AppUniJSCallback connectJsCallback;
    private AppUniJSCallback disconnectJsCallback;

    @Override
    public void setAndroidContext(Context context) {
    }

    /**
     * Each call creates a new HWInitSetting; the connection status receiver they share is
     * registered once, so every change is handled once.
     */
    @Override
    public void init(@NonNull Context context) {
        HWInitSetting hwInitSetting = new HWInitSetting(context);
        // The outcomes of the certificate and log calls are only logged inside HWInitSetting, so
        // init gives its caller no success or failure.
        hwInitSetting.setCertPath();
        hwInitSetting.setLogEnable(true);
        hwInitSetting.initReceiver();
    }

    @Override
    public void startListen() {

    }

    @Override
    public void stopListen() {

    }

    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }

    @Override
    public void gotoBind(Activity activity, int code) {
        // 浅色模式下使用深色状态栏图标
        if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
            // setSystemUiVisibility sets the decor view's whole flag value to this one flag; in
            // night mode nothing is changed.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    @Override
    public void scanDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        // The callback is stored before the request is sent, so scanCallback finds it when the SDK
        // answers.
        scanJsCallback = callback;
        IndustryWear
                .getDeviceConnectClient(context)
                .scanDevice(json.toString(), scanCallback);
    }

    /**
     * 接收消息的回调
     */
    private final ServiceCallback scanCallback = new ServiceCallback() {
        // One final instance is shared by every scan, and it reads scanJsCallback at answer time
        // rather than capturing a callback per request.
        @Override
        public void onResult(int i, String s) {
            XLogUtil.i("scanCallback", i + "," + s);
            if (scanJsCallback != null) {
                // Code 20 parses s with Gson into a DeviceScanVo and returns it as ok data; 22
                // returns ok with no data; any other code, 0 included, returns fail with s. For
                // example, onResult(22, "x") gives ok() and onResult(5, "err") gives fail("err").
                if(i == 20){
                    DeviceScanVo deviceScanVo = GsonUtil.fromJson(s, DeviceScanVo.class);
                    scanJsCallback.invoke(JsonResultGen.ok(deviceScanVo));
                } else if (i == 22) {
                    scanJsCallback.invoke(JsonResultGen.ok());
                } else {
                    scanJsCallback.invoke(JsonResultGen.fail(s));
                }

            }
        }
    };

    @Override
    public void addDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        this.addJsCallback = callback;
        IndustryWear
                .getDeviceConnectClient(context)
                .addDevice(json.toString(), addCallback);
    }

    /**
     * 接收消息的回调
     */
    private final ServiceCallback addCallback = new ServiceCallback() {
        @Override
        public void onResult(int i, String s) {
            XLogUtil.i("addJsCallback", i + "," + s);
            if (addJsCallback != null) {
                // Only code 0 counts as success here; any other code forwards the SDK text s as
                // the failure message.
                if (i == 0) {
                    addJsCallback.invoke(JsonResultGen.ok());
                } else {
                    addJsCallback.invoke(JsonResultGen.fail(s));
                }
            }
        }
    };

    @Override
    public void deleteDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        this.deleteJsCallback = callback;
        // A missing "identify" gives null, which passes the check below only when the cached
        // record's MAC is also null.
        String mac = json.getString("identify");
        DeviceInfoVo deviceInfoVo = CacheUtil.getMac(context);
        // When no device record is cached, or its MAC differs from the requested one, the request
        // ends here and the SDK is never called.
        if (deviceInfoVo == null || !Objects.equals(deviceInfoVo.getDeviceMac(), mac)) {
            callback.invoke(JsonResultGen.fail("mac地址不匹配，请重新绑定设备"));
            return;
        }
        DeviceConnectClient deviceConnect = IndustryWear
                .getDeviceConnectClient(context);
        String deviceId = deviceInfoVo.getUuid();
        // The MAC matched but the record has no usable uuid, so nothing is sent to the SDK.
        if (StringUtils.isEmpty(deviceId)) {
            this.deleteJsCallback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        // The answer arrives in the shared deleteCallback, which replies through whatever
        // deleteJsCallback holds at that moment.
        deviceConnect.deleteDevice(deviceId, deleteCallback);
    }


    /**
     * 接收消息的回调
     */
    private final ServiceCallback deleteCallback = new ServiceCallback() {
        @Override
        public void onResult(int i, String s) {
            XLogUtil.i("deleteCallback", i + "," + s);
            if (deleteJsCallback != null) {
                if (i == 0) {
                    deleteJsCallback.invoke(JsonResultGen.ok());
                } else {
                    deleteJsCallback.invoke(JsonResultGen.fail(s));
                }
            }
        }
    };


    @Override
    public void connectDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        this.connectJsCallback = callback;
        //json里列属性 identify = mac
        String mac = json.getString("identify");
        DeviceInfoVo deviceInfoVo = CacheUtil.getMac(context);
        if (deviceInfoVo == null || !Objects.equals(deviceInfoVo.getDeviceMac(), mac)) {
            connectJsCallback.invoke(JsonResultGen.fail("mac地址不匹配，请重新绑定设备"));
            return;
        }
        String deviceId = deviceInfoVo.getUuid();
        Log.e("TAG", "connectDevice: ====deviceId===="+deviceId );
        if (StringUtils.isEmpty(deviceId)) {
            this.connectJsCallback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        // A new ServiceCallback is made for each call, but it reads the connectJsCallback field
        // and not the parameter, so a newer connect call takes over the reply of an older one.
        IndustryWear.getDeviceConnectClient(context)
                .connectDevice(deviceId, new ServiceCallback() {
                    @Override
                    public void onResult(int i, String s) {
                        if (connectJsCallback == null) {
                            return;
                        }
                        if (i == 0) {
                            connectJsCallback.invoke(JsonResultGen.ok());
                        } else {
                            // A failure is answered with the SDK text after a fixed prefix, e.g. s
                            // = "timeout" gives fail("连接失败：timeout").
                            connectJsCallback.invoke(JsonResultGen.fail("连接失败："+s));
                        }
                    }
                });
    }

    @Override
    public void disconnectDevice(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        this.disconnectJsCallback = callback;
        String mac = json.getString("identify");
        //查询手环绑定记录
        DeviceInfoVo deviceInfoVo = CacheUtil.getMac(context);
        if (deviceInfoVo == null || !Objects.equals(deviceInfoVo.getDeviceMac(), mac)) {
            disconnectJsCallback.invoke(JsonResultGen.fail("mac地址不匹配，请重新绑定设备"));
            return;
        }
        DeviceConnectClient deviceConnect = IndustryWear
                .getDeviceConnectClient(context);
        String deviceId = deviceInfoVo.getUuid();
        if (StringUtils.isEmpty(deviceId)) {
            this.disconnectJsCallback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        // Like connect, the reply reads the field at answer time; on failure the SDK text follows
        // the prefix "断开连接失败:".
        deviceConnect.disconnectDevice(deviceId, new ServiceCallback() {
            @Override
            public void onResult(int i, String s) {
                if (disconnectJsCallback == null) {
                    return;
                }
                if (i == 0) {
                    disconnectJsCallback.invoke(JsonResultGen.ok());
                } else {
                    disconnectJsCallback.invoke(JsonResultGen.fail("断开连接失败:"+s));
                }

            }
        });

    }

    @Override
    public void getDeviceList(AppUniJSCallback callback, @NonNull Context context) {
        // An exception caught here is logged and answered as a failure.
        try {
            IndustryWear
                    .getDeviceConnectClient(context)
                    .getDeviceList(new ServiceCallback() {
                        @Override
                        public void onResult(int i, String s) {
                            XLogUtil.i("getDeviceList onResult: ", i + " data= " + s);
                            if (callback == null) {
                                return;
                            }
                            if (i == 0) {
                                // s is read as a JSON array of device objects; an empty array
                                // gives ok with an empty list.
                                JSONArray jsonArray = JSON.parseArray(s);
                                List<DeviceInfoVo> deviceInfoList = new ArrayList<>();
                                for (int m = 0; m < jsonArray.size(); m++) {
                                    JSONObject deviceInfo = jsonArray.getJSONObject(m);
                                    // getIntValue yields 0 when "connectionStatus" is absent, and
                                    // the other getters yield null for missing keys.
                                    int status = deviceInfo.getIntValue("connectionStatus");
                                    String deviceId = deviceInfo.getString("deviceId");
                                    String deviceName = deviceInfo.getString("deviceName");
                                    String deviceMac = deviceInfo.getString("mac");
                                    String deviceSn = deviceInfo.getString("SN");
                                    String softVersion = deviceInfo.getString("softwareVersion");
                                    DeviceInfoVo deviceInfoVo = new DeviceInfoVo();
                                    deviceInfoVo.setDeviceConnectState(status);
                                    deviceInfoVo.setDeviceName(deviceName);
                                    deviceInfoVo.setSoftVersion(softVersion);
                                    deviceInfoVo.setDeviceMac(deviceMac);
                                    deviceInfoVo.setDeviceSn(deviceSn);
                                    // Keys map as deviceId to uuid, mac to deviceMac, SN to
                                    // deviceSn and softwareVersion to softVersion; e.g.
                                    // [{"deviceId":"d1","mac":"m1","connectionStatus":2}] becomes
                                    // one DeviceInfoVo with uuid d1, MAC m1, state 2 and null
                                    // name, SN and version.
                                    deviceInfoVo.setUuid(deviceId);

                                    deviceInfoList.add(deviceInfoVo);
                                }
                                callback.invoke(JsonResultGen.ok(deviceInfoList));
                            } else {
                                // Non-zero codes send only the number, e.g. 3 gives
                                // fail("statusCode:3"); the SDK text s is not passed on.
                                callback.invoke(JsonResultGen.fail("statusCode:" + i));
                            }
                        }
                    });
        } catch (Exception e) {
            XLogUtil.e("getDeviceList ", e);
            if (callback != null) {
                callback.invoke(JsonResultGen.fail(e.getMessage()));
            }
        }
    }

    /**
     * 接收设备状态改变的消息
     */
    @Override
    public void connectionStatusChange(DeviceConnectionStatusDto deviceConnectionStatusDto, @NonNull Context context) {
        // Called from the broadcast receiver in HWInitSetting; the DTO goes first to the inherited
        // publish, then to the stored add callback with code 202 and an empty message.
        publish(deviceConnectionStatusDto);
        if (addJsCallback != null) {
            addJsCallback.invoke(JsonResultGen.restResult(202, "", deviceConnectionStatusDto));
        }
    }

    @Override
    public void factoryReset(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        //设备工厂重置
        DeviceManageClient deviceManage = IndustryWear
                .getDeviceManageClient(context);
        // A missing cache record and a missing uuid both collapse to null here and get the same
        // failure answer.
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        // The request JSON is passed as text next to the cached uuid; unlike the add, delete and
        // connect paths, this reply uses the captured parameter.
        deviceManage.factoryReset(uuid, json.toString(), new ServiceCallback() {
            @Override
            public void onResult(int i, String s) {
                XLogUtil.e("factoryReset ", i + ":" + s);
                if (callback == null) {
                    return;
                }
                if (i == 0) {
                    callback.invoke(JsonResultGen.ok());
                } else {
                    callback.invoke(JsonResultGen.fail("连接失败：" + s));
                }
            }
        });
    }

    @Override
    public void subscribeConnectionStatusChange(IBaseSensorCallback<DeviceConnectionStatusDto> callback) {
        // The callback is handed to the inherited subscriber method, typed to the same
        // DeviceConnectionStatusDto that connectionStatusChange publishes.
        subscriber(callback);
    }

}
