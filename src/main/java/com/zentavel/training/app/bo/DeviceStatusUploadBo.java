/*
 * Request body for a device status report; all fields are boxed, so an unset status or device type
 * stays null rather than 0.
 */
package com.zentavel.training.app.bo;

/**
 * 设备状态上报
 */
public class DeviceStatusUploadBo {

    private String userId;
    private Integer status;
    private Integer deviceType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
}
