/*
 * Snapshot of one device's connection state. It is the input to
 * DeviceConnectService.connectionStatusChange and the type delivered to
 * subscribeConnectionStatusChange callbacks. Its identity fields match those in DeviceInfoVo.
 */
package com.zentavel.training.app.plugins.domain.dto;

/**
 * 设备连接状态
 */
public class DeviceConnectionStatusDto extends BaseDto {

    private String uuid;
    private String deviceName;
    private String deviceMac;
    /**
     * A primitive int, so a status built without setting it reports 0.
     */
    private int deviceConnectState;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        this.deviceConnectState = deviceConnectState;
    }
}
