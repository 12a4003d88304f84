// Stand-in for the wear SDK's service side (not served): sends one device setting and answers once it is sent.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.hwcommonmodel.utils.HEXUtils;

/**
 * The stand-in's numbering of these settings: service 1, commands 9 (auto light screen), 12 (language and
 * unit), 19 (BT-lost reminder).
 */
final class SettingSender {
    private SettingSender() {
    }

    /** The TLV of a switch (tag 1, 0 off or 1 on). */
    static String switchTlv(int value) {
        return HEXUtils.intToHex(1) + HEXUtils.intToHex(1) + HEXUtils.intToHex(value);
    }

    static void send(String deviceId, int serviceId, int commandId, String tlvHex, IServiceCallback callback)
            throws RemoteException {
        String identify = UniteDeviceManager.getInstance().getIdentify(deviceId);
        RtnMsg msg = TextUtils.isEmpty(identify) ? RtnMsg.DEVICE_DISCONNECTED : RtnMsg.SUCCESS;
        if (msg == RtnMsg.SUCCESS) {
            TlvUtils2.sendCommand(HEXUtils.hexToBytes(tlvHex), identify, serviceId, commandId);
        }
        if (callback != null) {
            callback.onResult(msg.getCode(), msg.getMessage());
        }
    }

    /** A switch other than 0 or 1 answers PARA_ERR and is not sent. */
    static void sendSwitch(String deviceId, int commandId, int value, IServiceCallback callback)
            throws RemoteException {
        if (TlvUtils2.isInvalidParam(deviceId, callback, value)) {
            if (callback != null) {
                callback.onResult(RtnMsg.PARA_ERR.getCode(), RtnMsg.PARA_ERR.getMessage());
            }
            return;
        }
        send(deviceId, 1, commandId, switchTlv(value), callback);
    }
}
