// Stand-in for the wear SDK's device link (not served): one frame from a device (service id, command id, TLVs).
package com.huawei.devicesdk.entity;

public class DataFrame {
    private final byte[] frames;

    public DataFrame(byte[] frames) {
        this.frames = frames;
    }

    public byte[] getFrames() {
        return frames;
    }
}
