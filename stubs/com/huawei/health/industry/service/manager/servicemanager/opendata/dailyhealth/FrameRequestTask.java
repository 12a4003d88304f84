// Stand-in for the wear SDK's service side (not served): asks the device for one frame of a daily-health sync.
package com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth;

import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.hwcommonmodel.utils.HEXUtils;

public class FrameRequestTask implements Runnable {
    private final String deviceId;
    private final int frameIndex;
    private final int commandId;

    public FrameRequestTask(String deviceId, int frameIndex, int commandId) {
        this.deviceId = deviceId;
        this.frameIndex = frameIndex;
        this.commandId = commandId;
    }

    /** Command 7.commandId with the frame index (tag 1, two bytes); the frame comes as the device's report. */
    @Override
    public void run() {
        String identify = SyncThread.identifyOrFail(deviceId);
        if (identify == null) {
            return;
        }
        String tlv = HEXUtils.intToHex(1) + HEXUtils.intToHex(2) + HEXUtils.int2Uint32Hex(frameIndex).substring(4);
        TlvUtils2.sendTlvData(HEXUtils.hexToBytes(tlv), identify, 7, commandId);
    }
}
