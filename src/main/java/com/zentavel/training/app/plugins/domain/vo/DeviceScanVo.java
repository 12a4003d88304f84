/*
 * One device found by a scan: its name, MAC and signal strength.
 */
package com.zentavel.training.app.plugins.domain.vo;

/**
 * 设备扫描结果
 */
public class DeviceScanVo {

    private String deviceName;
    private String mac;
    /**
     * A primitive int, so a result built without it reports 0.
     */
    private int rssi;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
