// Stand-in for the wear SDK's service side (not served): a query of the records a device stores, answered by its reply frame.
package com.huawei.health.industry.service.manager.servicemanager.opendata;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.hwcommonmodel.datatypes.TlvException;
import com.huawei.hwcommonmodel.datatypes.TlvFather;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwcommonmodel.utils.TlvUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordQuery {
    private final int serviceId;
    private final int commandId;
    private final Map<String, IServiceCallback> pending = new ConcurrentHashMap<>();

    public RecordQuery(int serviceId, int commandId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    /** Sends the head TLVs and per time range a TLV 129 of start (tag 1) and end (tag 2), epoch seconds. */
    public void query(String deviceId, String headTlv, List<long[]> timeRanges, IServiceCallback callback) {
        String identify = UniteDeviceManager.getInstance().getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            answer(callback, RtnMsg.DEVICE_DISCONNECTED.getCode(), RtnMsg.DEVICE_DISCONNECTED.getMessage());
            return;
        }
        StringBuilder tlv = new StringBuilder(headTlv);
        for (long[] range : timeRanges) {
            String content = HEXUtils.intToHex(1) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(range[0])
                + HEXUtils.intToHex(2) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(range[1]);
            tlv.append(HEXUtils.intToHex(129)).append(HEXUtils.intToHex(content.length() / 2)).append(content);
        }
        pending.put(deviceId, callback);
        TlvUtils2.sendCommand(HEXUtils.hexToBytes(tlv.toString()), identify, serviceId, commandId);
    }

    /** The device's reply: each nested TLV is a record; the callback gets them as a JSON array of objects. */
    public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
        if (data[1] != commandId) {
            return;
        }
        IServiceCallback callback = pending.remove(deviceInfo.getWearEngineDeviceId());
        if (callback == null) {
            return;
        }
        try {
            JSONArray records = new JSONArray();
            TlvFather reply = new TlvUtils().builderTlvList(HEXUtils.byteToHex(data).substring(4));
            for (TlvFather record : reply.getTlvFatherList()) {
                records.add(JSON.parse(TlvUtils2.convertTlvToJson(serviceId, commandId, record.getTlvList())));
            }
            answer(callback, RtnMsg.SUCCESS.getCode(), records.toJSONString());
        } catch (TlvException | NumberFormatException e) {
            answer(callback, RtnMsg.INNER_ERR.getCode(), RtnMsg.INNER_ERR.getMessage());
        }
    }

    private static void answer(IServiceCallback callback, int code, String result) {
        try {
            callback.onResult(code, result);
        } catch (RemoteException e) {
            LogUtil.error("RecordQuery", "callback gone.");
        }
    }
}
