// Stand-in for the HW wear SDK client (not served): certificate path and the SDK's log switch.
package com.huawei.health.industry.client.servicemanager;

import android.content.Context;

import com.huawei.health.industry.client.WatchWorld;
import com.huawei.health.industry.client.callback.ServiceCallback;

public class ServiceClient {

    private final Context context;

    public ServiceClient(Context context) {
        this.context = context;
    }

    public void setCertPath(String certPath, ServiceCallback callback) {
        WatchWorld.setCertPath(certPath, callback);
    }

    public void setLogSwitch(boolean enable, ServiceCallback callback) {
        WatchWorld.setLogSwitch(context, enable, callback);
    }
}
