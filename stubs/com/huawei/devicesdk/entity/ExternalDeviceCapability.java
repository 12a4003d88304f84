// Stand-in for the wear SDK's device link (not served): the capability numbers a device declares.
package com.huawei.devicesdk.entity;

import com.huawei.hwcommonmodel.capability.DeviceCapability;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalDeviceCapability {
    /** Filled by the device link (or a test) from what the device declares. */
    public final Set<Integer> capabilities = ConcurrentHashMap.newKeySet();
    private final DeviceCapability compatibleCapacity = new DeviceCapability();

    public DeviceCapability getCompatibleCapacity() {
        return compatibleCapacity;
    }

    public boolean isSupport(int capability) {
        return capabilities.contains(capability);
    }
}
