/*
 * Shared plumbing for the HW event subscriptions. request addresses the SDK's device-manage client
 * with the cached device's uuid. callback builds the single ServiceCallback that each subscriber
 * class keeps for both subscribing and unsubscribing. logResult gives uploads an outcome that is
 * only logged. Event payloads travel only to the server; the JS side hears just ok or fail for the
 * request itself.
 */
package com.zentavel.training.app.plugins.service.hw.sub;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.callback.ServiceCallback;
import com.zentavel.training.app.api.ServerResult;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 设备事件订阅的公共部分（电量、充电、跌倒、心率告警）
 */
final class DeviceEvents {

    private DeviceEvents() {
    }

    /**
     * 在缓存的设备上订阅或取消订阅 item；没有缓存设备时什么也不发，JS 回调也不会被调用
     */
    static void request(Context context, String item, boolean subscribe, ServiceCallback callback) {
        // CacheUtil.getMac supplies the cached DeviceInfoVo. A missing device and a missing uuid
        // both end up as null here.
        String uuid = Optional.ofNullable(CacheUtil.getMac(context)).map(DeviceInfoVo::getUuid).orElse(null);
        // Neither the SDK nor the callback is invoked in this case, so a JS caller waiting on the
        // result gets no answer.
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        // The SDK takes its options as a JSON string, for example {"item":"batteryLevel"}.
        JSONObject json = new JSONObject();
        json.put("item", item);
        if (subscribe) {
            IndustryWear.getDeviceManageClient(context).subscribe(uuid, json.toString(), callback);
        } else {
            IndustryWear.getDeviceManageClient(context).unSubscribe(uuid, json.toString(), callback);
        }
    }

    /**
     * 订阅的回调：0 以 ok、eventCode 以外的码以 fail 交给最近一次的 JS 回调；eventCode 的事件
     * （errorMessage 为 JSON）交给 onEvent 上传，出错只记日志
     */
    static ServiceCallback callback(String tag, Supplier<UniJSCallback> js, int eventCode, Consumer<JSONObject> onEvent) {
        return (errorCode, errorMessage) -> {
            // Every reply is logged, including event payloads and replies with no JS callback
            // stored.
            XLogUtil.i(tag, errorCode + "=======,========" + errorMessage);
            // For the event code, errorMessage is parsed as the event JSON and never reaches JS.
            if (errorCode == eventCode) {
                try {
                    onEvent.accept(JSON.parseObject(errorMessage));
                } catch (Exception e) {
                    // A failure while parsing or uploading is caught and logged, so it does not
                    // propagate back into the SDK's callback.
                    XLogUtil.e(tag, e);
                }
            } else if (js.get() != null) {
                // Code 0 gives ok, and any other non-event code gives fail with that code and
                // message. If no JS callback is stored, the reply is only logged.
                js.get().invoke(errorCode == 0 ? JsonResultGen.ok() : JsonResultGen.fail(errorCode, errorMessage));
            }
        };
    }

    /**
     * 上传结果只记日志
     */
    static ServerCallback logResult(String label, Object bo) {
        return new ServerCallback() {
            @Override
            public <T> void invoke(ServerResult<T> result) {
                // Failures log the whole server result, while successes log the uploaded object
                // rather than the response.
                if (ServerResult.isError(result)) {
                    XLogUtil.e("TAG=====上传失败==" + label + "====", GsonUtil.toJson(result));
                } else {
                    XLogUtil.i("TAG======上传成功==" + label + "====", GsonUtil.toJson(bo));
                }
            }
        };
    }
}
