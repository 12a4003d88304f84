// Stand-in for the wear SDK's common model (not served): capability checks of a device.
package com.huawei.hwcommonmodel.utils;

import com.huawei.unitedevice.entity.UniteDevice;

public final class CapabilityUtils {
    private CapabilityUtils() {
    }

    public static boolean checkSupportCapability(UniteDevice device, int capability) {
        return device != null && device.getCapability() != null && device.getCapability().isSupport(capability);
    }
}
