// Stand-in for the wear SDK's service side (not served): queries of data kept by type on a device, e.g. blood pressure (10002),
// and the subscriptions to their update events (service 35 in the stand-in's numbering).
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteCallbackList;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.manager.servicemanager.opendata.RecordQuery;
import com.huawei.hwcommonmodel.utils.HEXUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DictionaryServiceMgr {
    public static final int SERVICE_ID = 35;
    private static final DictionaryServiceMgr INSTANCE = new DictionaryServiceMgr();

    public final RecordQuery query = new RecordQuery(SERVICE_ID, 1);
    /** A subscription's parameters and its callbacks, under the same index. */
    public final Map<CallbackIndex, Map<String, String>> eventParams = new ConcurrentHashMap<>();
    public final Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks = new ConcurrentHashMap<>();

    public static DictionaryServiceMgr getInstance() {
        return INSTANCE;
    }

    /** The device's subscription, or null. */
    public CallbackIndex getSubscribedIndex(String deviceId) {
        for (CallbackIndex index : eventParams.keySet()) {
            if (index.getDeviceId().equals(deviceId)) {
                return index;
            }
        }
        return null;
    }

    /** The records of the data type (tag 1) within the time ranges reach the callback as a JSON array. */
    public void queryDictionaryData(String deviceId, int dataType, List<long[]> timeRanges, IServiceCallback callback) {
        String typeTlv = HEXUtils.intToHex(1) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(dataType);
        query.query(deviceId, typeTlv, timeRanges, callback);
    }
}
