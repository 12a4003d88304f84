// Stand-in for the wear SDK's service side (not served): what a connected device supports, by its id.
package com.huawei.health.industry.service.utils;

import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.hwcommonmodel.utils.CapabilityUtils;

public final class CapabilityUtil {
    /** The device type of a smart watch (others are bands). */
    public static final int SMART_WATCH = 1;

    private CapabilityUtil() {
    }

    public static boolean isSupportCapability(String deviceId, int capability) {
        return CapabilityUtils.checkSupportCapability(UniteDeviceManager.getInstance().getUniteDevice(deviceId),
            capability);
    }

    public static boolean isSmartWatch(String deviceId) {
        DeviceInfo deviceInfo = UniteDeviceManager.getInstance().getUniteDevice(deviceId).getDeviceInfo();
        return deviceInfo != null && deviceInfo.getDeviceType() == SMART_WATCH;
    }
}
