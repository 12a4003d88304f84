// Stand-in for the wear SDK's device link (not served): hears devices connecting (2) and disconnecting (3).
package com.huawei.devicesdk.callback;

import com.huawei.devicesdk.entity.DeviceInfo;

public interface DeviceStatusChangeCallback {
    void onConnectStatusChanged(DeviceInfo deviceInfo, int connectStatus, int errorCode);
}
