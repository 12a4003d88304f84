/*
 * Request body for a device event report: the user id and an integer warning type, both null until
 * set.
 */
package com.zentavel.training.app.bo;

/**
 * 设备事件上报
 */
public class EventBo {

    private String userId;
    private Integer warningType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getWarningType() {
        return warningType;
    }

    public void setWarningType(Integer warningType) {
        this.warningType = warningType;
    }
}
