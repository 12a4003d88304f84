// Stand-in for the wear SDK's service side (not served): the key of a saved callback, device id and command id.
package com.huawei.health.industry.service.entity;

import java.util.Objects;

public class CallbackIndex {
    private final String deviceId;
    private int commandId;

    public CallbackIndex(String deviceId, int commandId) {
        this.deviceId = deviceId;
        this.commandId = commandId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CallbackIndex && Objects.equals(deviceId, ((CallbackIndex) other).deviceId)
            && commandId == ((CallbackIndex) other).commandId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceId, commandId);
    }
}
