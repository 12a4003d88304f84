// Stand-in for the wear SDK's device link (not served): hears the frames a device sends.
package com.huawei.devicesdk.callback;

import com.huawei.devicesdk.entity.DataFrame;
import com.huawei.devicesdk.entity.DeviceInfo;

public interface MessageReceiveCallback {
    void onDataReceived(DeviceInfo deviceInfo, DataFrame dataFrame, int errorCode);

    void onChannelEnable(DeviceInfo deviceInfo, String channelId, int errorCode);
}
