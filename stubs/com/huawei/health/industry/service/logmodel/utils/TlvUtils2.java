// Stand-in for the wear SDK's service side (not served): sending TLV commands, parsing replies, saved callbacks.
package com.huawei.health.industry.service.logmodel.utils;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.datatypes.TlvException;
import com.huawei.hwcommonmodel.datatypes.TlvFather;
import com.huawei.hwcommonmodel.utils.CommonUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwcommonmodel.utils.TlvUtils;

import java.util.List;
import java.util.Map;

public final class TlvUtils2 {
    /** The TLV a device answers a setting with: a four-byte error code, 0 on success. */
    public static final int ERROR_CODE_TAG = 127;
    private static final String TAG = "TlvUtils2";
    /** Field names of the TLVs by "service.command", indexed by tag; other tags are named by their number. */
    private static final Map<String, String[]> NAMES = Map.of(
        "7.6", new String[]{null, null, "sedentaryReminderSwitch", "reminderInterval", "reminderStart", "reminderEnd",
            "reminderCycle"},
        "7.15", new String[]{null, "action"});

    private TlvUtils2() {
    }

    public static void arrayCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    public static boolean isInvalidDeviceOrCallback(String deviceId, IServiceCallback callback) {
        return TextUtils.isEmpty(deviceId) || callback == null;
    }

    /** Also invalid: a switch other than 0 (off) or 1 (on). */
    public static boolean isInvalidParam(String deviceId, IServiceCallback callback, int action) {
        return isInvalidDeviceOrCallback(deviceId, callback) || (action != 0 && action != 1);
    }

    /** Sends TLVs that want the device's answer (an ack task waits for it). */
    public static void sendCommand(byte[] tlv, String identify, int serviceId, int commandId) {
        send(tlv, identify, serviceId, commandId, true);
    }

    /** Sends TLVs that want no answer of their own. */
    public static void sendTlvData(byte[] tlv, String identify, int serviceId, int commandId) {
        send(tlv, identify, serviceId, commandId, false);
    }

    private static void send(byte[] tlv, String identify, int serviceId, int commandId, boolean needAck) {
        DeviceCommand command = new DeviceCommand();
        command.setServiceId(serviceId);
        command.setCommandId(commandId);
        command.setDataContent(tlv);
        command.setDataLen(tlv.length);
        command.setIdentify(identify);
        command.setNeedAck(needAck);
        UniteDeviceManager.getInstance().sendDeviceCommand(command);
    }

    public static void saveCallback(Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks,
            CallbackIndex index, IServiceCallback callback) {
        callbacks.computeIfAbsent(index, key -> new RemoteCallbackList<>()).register(callback);
    }

    /** Answers every callback saved under the index; a one-time answer (isRemove) also drops them. */
    public static void notifyCallback(Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks,
            CallbackIndex index, int code, String result, boolean isRemove) {
        RemoteCallbackList<IServiceCallback> list = isRemove ? callbacks.remove(index) : callbacks.get(index);
        if (list == null) {
            LogUtil.warn(TAG, "no callback saved for command ", index.getCommandId());
            return;
        }
        int count = list.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    list.getBroadcastItem(i).onResult(code, result);
                } catch (RemoteException e) {
                    LogUtil.error(TAG, "callback gone in notifyCallback.");
                }
            }
        } finally {
            list.finishBroadcast();
        }
        if (isRemove) {
            list.kill();
        }
    }

    /** The TLVs after the service and command bytes; malformed data answers the saved callback INNER_ERR. */
    public static TlvFather parseTlvFather(CallbackIndex index, byte[] data,
            Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks, boolean isRemove) {
        try {
            return new TlvUtils().builderTlvList(HEXUtils.byteToHex(data).substring(4));
        } catch (TlvException | NumberFormatException e) {
            LogUtil.error(TAG, "invalid tlv in parseTlvFather: ", e.getMessage());
            RtnMsg msg = RtnMsg.INNER_ERR;
            notifyCallback(callbacks, index, msg.getCode(), msg.getMessage(), isRemove);
            return new TlvFather();
        }
    }

    /** The device's answer to a setting: its error code 0 answers SUCCESS, any other code or none INNER_ERR. */
    public static void notifyConfigResult(Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks,
            int serviceId, CallbackIndex index, List<Tlv> tlvList, boolean isRemove) {
        int errorCode = getIntValueByTag(tlvList, ERROR_CODE_TAG);
        LogUtil.info(TAG, "config result of ", serviceId, ".", index.getCommandId(), ": ", errorCode);
        RtnMsg msg = errorCode == 0 ? RtnMsg.SUCCESS : RtnMsg.INNER_ERR;
        notifyCallback(callbacks, index, msg.getCode(), msg.getMessage(), isRemove);
    }

    /** The TLVs as a JSON object of numbers, keyed by their field names. */
    public static String convertTlvToJson(int serviceId, int commandId, List<Tlv> tlvList) {
        String[] names = NAMES.getOrDefault(serviceId + "." + commandId, new String[0]);
        JSONObject json = new JSONObject(true);
        for (Tlv tlv : tlvList) {
            int tag = CommonUtil.parseIntByRadix(tlv.getTag());
            json.put(tag < names.length && names[tag] != null ? names[tag] : String.valueOf(tag),
                CommonUtil.parseLongByRadix(tlv.getValue()));
        }
        return json.toJSONString();
    }

    public static int getJsonInt(String json, String key, int defaultValue) {
        try {
            JSONObject object = JSON.parseObject(json);
            return object != null && object.get(key) instanceof Number ? object.getIntValue(key) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /** A subscription wants events now: its "startTime" and "endTime" (epoch seconds, each optional) hold now. */
    public static boolean isEventInDuty(Map<String, String> params) {
        if (params == null) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        try {
            return now >= Long.parseLong(params.getOrDefault("startTime", "0"))
                && now <= Long.parseLong(params.getOrDefault("endTime", String.valueOf(Long.MAX_VALUE)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value of the first TLV with the tag as int; -1 when there is none. */
    public static int getIntValueByTag(List<Tlv> tlvList, int tag) {
        return CommonUtil.parseIntByRadix(getTlvByTag(tlvList, tag).getValue());
    }

    /** The first TLV with the tag; an empty one when there is none. */
    public static Tlv getTlvByTag(List<Tlv> tlvList, int tag) {
        if (tlvList != null) {
            for (Tlv tlv : tlvList) {
                if (CommonUtil.parseIntByRadix(tlv.getTag()) == tag) {
                    return tlv;
                }
            }
        }
        return new Tlv(HEXUtils.intToHex(tag), "");
    }
}
