// Stand-in for the wear SDK's service side (not served): new records of a data type become an update event to the subscription.
package com.huawei.health.industry.service.manager.servicemanager;

import com.alibaba.fastjson.JSONObject;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;

public class DictionaryDataCallback extends IServiceCallback.Stub {
    private final DictionaryServiceMgr dictionaryServiceMgr;
    private final String deviceId;
    private final CallbackIndex subscribedIndex;
    private final int dataType;

    public DictionaryDataCallback(DictionaryServiceMgr dictionaryServiceMgr, String deviceId,
            CallbackIndex subscribedIndex, int dataType) {
        this.dictionaryServiceMgr = dictionaryServiceMgr;
        this.deviceId = deviceId;
        this.subscribedIndex = subscribedIndex;
        this.dataType = dataType;
    }

    /** Records (a non-empty JSON array) go on as NEW_EVENT_REPORT {deviceId, dataType, records}. */
    @Override
    public void onResult(int code, String result) {
        if (code != RtnMsg.SUCCESS.getCode() || !result.startsWith("[") || "[]".equals(result)) {
            return;
        }
        JSONObject event = new JSONObject(true);
        event.put("deviceId", deviceId);
        event.put("dataType", dataType);
        event.put("records", JSONObject.parse(result));
        TlvUtils2.notifyCallback(dictionaryServiceMgr.callbacks, subscribedIndex, RtnMsg.NEW_EVENT_REPORT.getCode(),
            event.toJSONString(), false);
    }
}
