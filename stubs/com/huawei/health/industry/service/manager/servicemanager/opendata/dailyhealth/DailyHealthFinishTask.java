// Stand-in for the wear SDK's service side (not served): after the sample frames, asks the device how many intensive frames follow.
package com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth;

import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.hwcommonmodel.utils.HEXUtils;

public class DailyHealthFinishTask implements Runnable {
    private final String deviceId;
    private final long startTime;
    private final int commandId;

    public DailyHealthFinishTask(String deviceId, long startTime, int commandId) {
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.commandId = commandId;
    }

    /** 7.commandId with the start (tag 1) and now (tag 2), epoch seconds; the count comes as the device's report. */
    @Override
    public void run() {
        String identify = SyncThread.identifyOrFail(deviceId);
        if (identify == null) {
            return;
        }
        String tlv = HEXUtils.intToHex(1) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(startTime)
            + HEXUtils.intToHex(2) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(System.currentTimeMillis() / 1000L);
        TlvUtils2.sendTlvData(HEXUtils.hexToBytes(tlv), identify, 7, commandId);
    }
}
