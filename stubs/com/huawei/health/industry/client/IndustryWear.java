// Stand-in for the HW wear SDK client (not served): hands out clients of one shared simulated world.
package com.huawei.health.industry.client;

import android.content.Context;

import com.huawei.health.industry.client.deviceconnect.DeviceConnectClient;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;
import com.huawei.health.industry.client.servicemanager.ServiceClient;

public final class IndustryWear {

    private IndustryWear() {
    }

    public static DeviceManageClient getDeviceManageClient(Context context) {
        return new DeviceManageClient();
    }

    public static DeviceConnectClient getDeviceConnectClient(Context context) {
        return new DeviceConnectClient(context);
    }

    public static ServiceClient getServiceClient(Context context) {
        return new ServiceClient(context);
    }
}
