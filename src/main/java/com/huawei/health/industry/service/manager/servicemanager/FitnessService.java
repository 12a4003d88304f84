/*
 * Callback contract that hands a service manager the raw bytes a device reported, together with
 * that device's info.
 */
package com.huawei.health.industry.service.manager.servicemanager;

import com.huawei.devicesdk.entity.DeviceInfo;

/**
 * A service manager that takes the frames a device reports for its service.
 */
public interface FitnessService {
    void onDataReceived(DeviceInfo deviceInfo, byte[] data);
}
