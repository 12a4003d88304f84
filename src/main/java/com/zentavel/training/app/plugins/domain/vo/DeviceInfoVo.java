/*
 * Details of a bound device, including serial and software version on top of the connection
 * fields. DeviceEvents reads the cached instance through CacheUtil.getMac to find which device to
 * subscribe on.
 */
package com.zentavel.training.app.plugins.domain.vo;

/**
 * 设备信息
 */
public class DeviceInfoVo {

    /**
     * DeviceEvents.request uses this uuid to address the SDK. If it is null or empty, the request
     * is skipped entirely.
     */
    private String uuid;
    private String deviceName;
    private String deviceMac;
    private String deviceSn;
    private String softVersion;
    /**
     * A primitive int that defaults to 0 when never set.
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

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        this.deviceConnectState = deviceConnectState;
    }
}
