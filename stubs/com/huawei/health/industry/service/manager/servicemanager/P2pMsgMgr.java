// Stand-in for the wear SDK's service side (not served): P2P messages with the watch's health app.
package com.huawei.health.industry.service.manager.servicemanager;

import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.unitedevice.p2p.P2pReceiver;

public final class P2pMsgMgr {
    private static final P2pMsgMgr INSTANCE = new P2pMsgMgr();

    public final P2pReceiver p2pReceiver = (deviceId, message) ->
        LogUtil.info("P2pMsgMgr", "p2p message of ", message.length, " bytes");

    public static P2pMsgMgr getInstance() {
        return INSTANCE;
    }
}
