/*
 * Runs device setting requests against the device whose record is cached by CacheUtil.getMac,
 * through the IndustryWear DeviceManageClient. Querying a switch, setting a switch and sending a
 * message follow the same path: resolve the cached uuid, fail at once if it is missing, otherwise
 * pass the request JSON as text to query, set or send. Each reply goes to the callback captured
 * for that call, with code 0 giving ok and s parsed as a JSON object. There is no MAC check here,
 * so the request always goes to whichever device is cached.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.DeviceSettingService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.Optional;

/**
 * 设备设置服务实现（华为）
 */
public class DeviceSettingServiceHWImpl implements DeviceSettingService {


    @Override
    public void setAndroidContext(Context context) {
    }

    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }

    @Override
    public void getDeviceSwitch(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        //查询开关
        DeviceManageClient deviceManage = IndustryWear
                .getDeviceManageClient(context);
        // The Optional chain turns a missing record or uuid into null, and the SDK is called only
        // when StringUtils.isEmpty does not reject the value.
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        deviceManage.query(uuid, json.toString(), new ServiceCallback() {
            @Override
            public void onResult(int i, String s) {
                // On success s must be JSON object text, since it is parsed before being returned
                // as the ok data.
                if (i == 0) {
                    callback.invoke(JsonResultGen.ok(JSON.parseObject(s)));
                } else {
                    callback.invoke(JsonResultGen.fail("设置失败："+s));
                }
            }
        });
    }

    @Override
    public void setDeviceSwitch(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        Log.e("TAG", "setDeviceSwitch: ========json======="+json );
        //设置开关
        DeviceManageClient deviceManage = IndustryWear
                .getDeviceManageClient(context);
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }

        // The whole request JSON is forwarded as text, and the device answers for the same cached
        // uuid.
        deviceManage.set(uuid, json.toString(), new ServiceCallback() {
            @Override
            public void onResult(int i, String s) {
                Log.e("TAG", "onResult: ========statusCode======="+i);
                Log.e("TAG", "onResult: ========result======="+s);
                if (i == 0) {
                    callback.invoke(JsonResultGen.ok(JSON.parseObject(s)));
                } else {
                    callback.invoke(JsonResultGen.fail("设置失败："+s));
                }
            }
        });
    }

    @Override
    public void sentDeviceMsg(JSONObject json, AppUniJSCallback callback, @NonNull Context context) {
        //发送设备消息
        DeviceManageClient deviceManage = IndustryWear
                .getDeviceManageClient(context);
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            callback.invoke(JsonResultGen.fail("设备的Id不能为空！"));
            return;
        }
        deviceManage.send(uuid, json.toString(), new ServiceCallback() {
            @Override
            public void onResult(int i, String s) {
                if (i == 0) {
                    callback.invoke(JsonResultGen.ok(JSON.parseObject(s)));
                } else if (i == 24) {//==》收到设备回执
                    JSONObject result = JSON.parseObject(s);
                    int feedback = result.getInteger("feedback");
                    callback.invoke(JsonResultGen.restResult(202, "操作反馈", feedback));
                } else {
                    callback.invoke(JsonResultGen.fail("发送失败："+s));
                }
            }
        });
    }

}
