// Stand-in for the wear SDK's device link (not served): the bonded devices, keyed by MAC (their identify).
package com.huawei.devicesdk.api;

import com.huawei.unitedevice.entity.UniteDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DevicesManagement {
    private static final DevicesManagement INSTANCE = new DevicesManagement();
    private final Map<String, UniteDevice> devices = new ConcurrentHashMap<>();

    public static DevicesManagement getInstance() {
        return INSTANCE;
    }

    /** The live list: the device link adds a device as it connects and removes it as it is unpaired. */
    public Map<String, UniteDevice> getDeviceList() {
        return devices;
    }
}
