// Stand-in for the wear SDK's device link (not served): a command on its way to a device (service id, command id, TLVs).
package com.huawei.devicesdk.entity;

public class CommandMessage {
    private byte[] command;

    public byte[] getCommand() {
        return command;
    }

    public void setCommand(byte[] command) {
        this.command = command;
    }
}
