// Stand-in for the wear SDK's service side (not served): sends the heart-rate zones to the watch's health app over P2P.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.entity.HeartRateZone;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.wearlink.WearLinkClient;

public class HeartRateZoneP2pTask implements Runnable {
    final IServiceCallback callback;
    private final String deviceId;
    private final HeartRateZone heartRateZone;

    public HeartRateZoneP2pTask(P2pMsgMgr p2pMsgMgr, IServiceCallback callback, String deviceId,
            HeartRateZone heartRateZone) {
        this.callback = callback;
        this.deviceId = deviceId;
        this.heartRateZone = heartRateZone;
    }

    /** The zones go as the TLVs of the heart-rate zone command, with the reserve zones. */
    @Override
    public void run() {
        boolean isSent = WearLinkClient.Holder.INSTANCE.sendP2pMessage(deviceId,
            FitnessManager.InstanceHolder.INSTANCE.buildHeartRateZoneBytes(heartRateZone, true));
        RtnMsg msg = isSent ? RtnMsg.SUCCESS : RtnMsg.DEVICE_DISCONNECTED;
        try {
            callback.onResult(msg.getCode(), msg.getMessage());
        } catch (RemoteException e) {
            LogUtil.error("HeartRateZoneP2pTask", "callback gone.");
        }
    }
}
