/*
 * Subscribes to and unsubscribes from the paired wearable's "wearStatus" item, reporting call
 * results to the JS side and forwarding status updates to the server. The device uuid comes from
 * cached device info, and both calls share one ServiceCallback and one stored UniJSCallback, so
 * the most recent caller's callback receives the outcome. Code 0 maps to ok, code 8 carries a JSON
 * message whose wearStatus field is uploaded through the inherited upload, and other codes go back
 * to JS as failures.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.api.ServerResult;
import com.zentavel.training.app.bo.DeviceStatusUploadBo;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.hw.logic.DevicesWearLogin;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Optional;

public class WearStatusServiceHWImpl extends DevicesWearLogin {

    private final Context context;
    /**
     * Replaced by every subscribe or unSubscribe call that has a context, even one that then stops
     * for lack of a uuid.
     */
    private UniJSCallback jsCallback;

    public WearStatusServiceHWImpl(AppUserVo appUserVo, Context context) {
        super(appUserVo);
        this.context = context;
    }

    @Override
    public void execute() {
    }

    private final ServiceCallback serviceCallback = new ServiceCallback() {
        @Override
        public void onResult(int errorCode, String errorMessage) {
            XLogUtil.i("serviceCallback", errorCode + "=======,========" + errorMessage);
            if (errorCode == 0) {
                if (jsCallback != null) {
                    jsCallback.invoke(JsonResultGen.ok());
                }
            } else if (errorCode == 8) {
                // For code 8 the message is parsed as JSON; for example {"wearStatus":1} uploads
                // status 1, and a missing field leaves the status null.
                JSONObject obj = JSON.parseObject(errorMessage);
                Integer wearStatus = obj.getInteger("wearStatus");
                DeviceStatusUploadBo bo = new DeviceStatusUploadBo();
                bo.setUserId(appUserVo.getUserId());
                bo.setStatus(wearStatus);
                // Device type is fixed at 2 for every report sent from here.
                bo.setDeviceType(2);
                // The upload result is only logged, and nothing is passed to the JS callback for
                // this code.
                try {
                    upload(bo, new ServerCallback() {
                        @Override
                        public <T> void invoke(ServerResult<T> result) {
                            if (ServerResult.isError(result)) {
                                XLogUtil.e("TAG=====上传失败==佩戴====", GsonUtil.toJson(result));
                            } else {
                                XLogUtil.i("TAG======上传成功==佩戴====", GsonUtil.toJson(bo));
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
     * 佩戴状态变化订阅
     */
    public void subscribe(final UniJSCallback jsCallback) {
        // Returning here keeps the previously stored callback and never invokes the new one.
        if (context == null) {
            return;
        }
        this.jsCallback = jsCallback;
        // A null cached device or a null uuid both end as null and are rejected by the empty check
        // below.
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        //生成设备管理调用接口
        DeviceManageClient deviceClient = IndustryWear.getDeviceManageClient(context);
        // The request body is JSON naming the item, here {"item":"wearStatus"}.
        JSONObject item = new JSONObject();
        item.put("item", "wearStatus");
        deviceClient.subscribe(uuid, item.toString(), serviceCallback);
    }

    /**
     * 佩戴状态变化取消订阅
     */
    public void unSubscribe(final UniJSCallback jsCallback) {
        if (context == null) {
            return;
        }
        // Mirrors subscribe; the shared serviceCallback delivers the unsubscribe result to this
        // callback.
        this.jsCallback = jsCallback;
        String uuid =  Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        //生成设备管理调用接口
        DeviceManageClient deviceClient = IndustryWear.getDeviceManageClient(context);
        JSONObject item = new JSONObject();
        item.put("item", "wearStatus");
        deviceClient.unSubscribe(uuid, item.toString(), serviceCallback);
    }

}
