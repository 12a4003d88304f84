// Stand-in for the wear SDK's service side (not served): a command for a device (service id, command id, TLV content).
package com.huawei.health.industry.service.entity;

/**
 * A plain holder of a device command, filled field by field with setters and read back through
 * getters.
 */
public class DeviceCommand {
    private int serviceId;
    private int commandId;
    private byte[] dataContent;
    private int dataLen;
    private String identify;
    private boolean needAck;

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public byte[] getDataContent() {
        return dataContent;
    }

    public void setDataContent(byte[] dataContent) {
        this.dataContent = dataContent;
    }

    public void setDataLen(int dataLen) {
        this.dataLen = dataLen;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public boolean getNeedAck() {
        return needAck;
    }

    public void setNeedAck(boolean needAck) {
        this.needAck = needAck;
    }
}
