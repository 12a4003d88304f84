// Stand-in for the wear SDK's common model (not served): the capabilities a device declares in its compatible form.
package com.huawei.hwcommonmodel.capability;

public class DeviceCapability {
    /** Set by the device link from what the device declares. */
    public boolean supportConnectStatus;
    public boolean supportHrrHeartRate;

    public boolean isSupportConnectStatus() {
        return supportConnectStatus;
    }

    public boolean getIsSupportHrrHeartRateCapability() {
        return supportHrrHeartRate;
    }
}
