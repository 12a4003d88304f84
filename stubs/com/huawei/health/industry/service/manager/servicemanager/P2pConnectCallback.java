// Stand-in for the wear SDK's service side (not served): runs a P2P task once its session is open, else passes the failure on.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;

public class P2pConnectCallback extends IServiceCallback.Stub {
    private final HeartRateZoneP2pTask task;

    public P2pConnectCallback(P2pMsgMgr p2pMsgMgr, HeartRateZoneP2pTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int code, String result) throws RemoteException {
        if (code == RtnMsg.SUCCESS.getCode()) {
            task.run();
        } else {
            task.callback.onResult(code, result);
        }
    }
}
