// Stand-in for the wear SDK's device link (not served): a device, its identify (MAC), link info and capabilities.
package com.huawei.unitedevice.entity;

import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.devicesdk.entity.ExternalDeviceCapability;

public class UniteDevice {
    private String identify;
    private DeviceInfo deviceInfo;
    private ExternalDeviceCapability capability;

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ExternalDeviceCapability getCapability() {
        return capability;
    }

    public void setCapability(ExternalDeviceCapability capability) {
        this.capability = capability;
    }
}
