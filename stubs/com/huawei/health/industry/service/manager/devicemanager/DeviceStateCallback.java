// Stand-in for the wear SDK's service side (not served): hears the data a device reports.
package com.huawei.health.industry.service.manager.devicemanager;

import com.huawei.devicesdk.entity.DeviceInfo;

public interface DeviceStateCallback {
    void onDeviceDataReportStatus(DeviceInfo deviceInfo, int length, byte[] content);
}
