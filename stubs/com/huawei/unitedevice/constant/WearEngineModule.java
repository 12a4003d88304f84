// Stand-in for the wear SDK's device link (not served): the watch modules a P2P session talks to.
package com.huawei.unitedevice.constant;

public enum WearEngineModule {
    MOTION_TRACK_MODULE
}
