// Stand-in for the wear SDK's service side (not served): a connection change as the middleware reports it (JSON).
package com.huawei.health.industry.service.entity;

public class DeviceStatusResult {
    private final String deviceId;
    private final String deviceName;
    private final String deviceMac;
    private final int status;

    public DeviceStatusResult(String deviceId, String deviceName, String deviceMac, int status) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.status = status;
    }
}
