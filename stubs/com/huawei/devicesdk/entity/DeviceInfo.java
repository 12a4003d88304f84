// Stand-in for the wear SDK's device link (not served): what the link knows of a device.
package com.huawei.devicesdk.entity;

public class DeviceInfo {
    private String deviceMac;
    private String deviceName;
    private String wearEngineDeviceId;
    private int deviceType;
    private boolean isUsing;
    private int deviceConnectState;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getWearEngineDeviceId() {
        return wearEngineDeviceId;
    }

    public void setWearEngineDeviceId(String wearEngineDeviceId) {
        this.wearEngineDeviceId = wearEngineDeviceId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean isUsing) {
        this.isUsing = isUsing;
    }

    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        this.deviceConnectState = deviceConnectState;
    }
}
