/*
 * Subscribes and unsubscribes the paired wearable's "SOSEvent" item through the device management
 * client, then turns each callback into either a JS result or a server upload. Both subscribe and
 * unSubscribe read the device uuid from cached device info and share one ServiceCallback, so the
 * UniJSCallback stored by the latest call receives the outcome. Code 0 answers JS with ok, code 10
 * uploads a one-element EventBo list for the current user through the inherited upload, and any
 * other code goes back to JS as a failure.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.api.ServerResult;
import com.zentavel.training.app.bo.EventBo;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.hw.logic.SosEventLogin;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SosEventServiceHWImpl extends SosEventLogin {

    private final Context context;
    /**
     * Set by each subscribe or unSubscribe call and read later from serviceCallback, so a newer
     * call replaces the callback of an earlier one that is still pending.
     */
    private UniJSCallback jsCallback;

    public SosEventServiceHWImpl(AppUserVo appUserVo, Context context) {
        super(appUserVo);
        this.context = context;
    }

    @Override
    public void execute() {
    }

    private final ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onResult(int errorCode, String errorMessage) {
            XLogUtil.i("serviceCallback",errorCode+"=======,========"+errorMessage);
            if (errorCode == 0) {
                if (jsCallback != null) {
                    jsCallback.invoke(JsonResultGen.ok());
                }
            } else if (errorCode == 10) {
                // Code 10 never reaches the JS callback; instead a single EventBo with warning
                // type 1 for the logged-in user is uploaded.
                EventBo bo = new EventBo();
                bo.setUserId(appUserVo.getUserId());
                bo.setWarningType(1);
                List<EventBo> list = new ArrayList<>();
                list.add(bo);
                // The upload outcome is only logged, and exceptions thrown while starting it are
                // printed and swallowed.
                try {
                    upload(list, new ServerCallback() {
                        @Override
                        public <T> void invoke(ServerResult<T> result) {
                            if (ServerResult.isError(result)) {
                                XLogUtil.e("TAG=====上传失败==SOS事件上报====", GsonUtil.toJson(result));
                            } else {
                                XLogUtil.i("TAG======上传成功==SOS事件上报====", GsonUtil.toJson(bo));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (jsCallback != null) {
                    jsCallback.invoke(JsonResultGen.fail(errorCode, errorMessage));
                }
            }
        }
    };

    /**
     * SOS按键事件订阅
     */
    public void subscribe(final UniJSCallback jsCallback) {
        // Without a context neither the cache nor the device client can be reached, so the call
        // returns silently and the callback is never invoked.
        if (context == null) {
            return;
        }
        // Stored before the uuid check, so the previous callback is replaced even when no device
        // is cached.
        this.jsCallback = jsCallback;
        // A null cached device and a device without a uuid both give null here, which the empty
        // check rejects without calling back.
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        //生成设备管理调用接口
        DeviceManageClient deviceClient = IndustryWear.getDeviceManageClient(context);
        // The request names the item as JSON, giving {"item":"SOSEvent"}.
        JSONObject item = new JSONObject();
        item.put("item", "SOSEvent");
        deviceClient.subscribe(uuid, item.toString(), serviceCallback);
    }
    /**
     * SOS按键事件取消订阅
     */
    public void unSubscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        // Same steps as subscribe, but the item is unsubscribed and the shared serviceCallback
        // reports the result.
        this.jsCallback = jsCallback;
        String uuid =  Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        //生成设备管理调用接口
        DeviceManageClient deviceClient = IndustryWear.getDeviceManageClient(context);
        JSONObject item = new JSONObject();
        item.put("item", "SOSEvent");
        deviceClient.unSubscribe(uuid, item.toString(), serviceCallback);
    }
}
