// Stand-in for the wear SDK's device link (not served): removes a device's bond on the link's thread.
package com.huawei.health.industry.service.wearlink;

import com.huawei.unitedevice.entity.UniteDevice;

public class UnPairDeviceRunnable implements Runnable {
    private final WearLinkOperator operator;
    private final UniteDevice device;

    public UnPairDeviceRunnable(WearLinkOperator operator, UniteDevice device) {
        this.operator = operator;
        this.device = device;
    }

    @Override
    public void run() {
        operator.unPairDevice(device);
    }
}
