// Stand-in for the wear SDK's device link (not served): P2P sessions with watch apps on connected devices.
package com.huawei.health.industry.service.wearlink;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.health.industry.service.wearlink.engine.P2pSessionConfig;
import com.huawei.unitedevice.p2p.P2pReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WearLinkClient {
    private final Map<String, P2pSessionConfig> sessions = new ConcurrentHashMap<>();

    public static class Holder {
        public static final WearLinkClient INSTANCE = new WearLinkClient();
    }

    /**
     * Opens a session with the configured watch app; the callback hears SUCCESS, or DEVICE_DISCONNECTED. The
     * stand-in watch apps send nothing back, so the receiver hears nothing.
     */
    public void connectP2p(String deviceId, P2pSessionConfig config, P2pReceiver receiver, IServiceCallback callback) {
        boolean isConnected = !TextUtils.isEmpty(UniteDeviceManager.getInstance().getIdentify(deviceId));
        if (isConnected) {
            sessions.put(deviceId, config);
        }
        RtnMsg msg = isConnected ? RtnMsg.SUCCESS : RtnMsg.DEVICE_DISCONNECTED;
        try {
            callback.onResult(msg.getCode(), msg.getMessage());
        } catch (RemoteException e) {
            LogUtil.error("WearLinkClient", "callback gone in connectP2p.");
        }
    }

    /** Sends a message over the device's open session; false without one or when the device is gone. */
    public boolean sendP2pMessage(String deviceId, byte[] message) {
        P2pSessionConfig config = sessions.get(deviceId);
        return config != null && WearLinkOperator.getInstance().sendP2pMessage(
            UniteDeviceManager.getInstance().getIdentify(deviceId), config.packageName, message);
    }
}
