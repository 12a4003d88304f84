// Stand-in for the HW wear SDK client (not served): scan, pair, connect and list simulated watches.
package com.huawei.health.industry.client.deviceconnect;

import android.content.Context;

import com.huawei.health.industry.client.WatchWorld;
import com.huawei.health.industry.client.callback.ServiceCallback;

/**
 * Forwards each call, unchanged, to the static WatchWorld simulation; the stored context is used
 * only when registering the connection listener.
 */
public class DeviceConnectClient {

    private final Context context;

    public DeviceConnectClient(Context context) {
        this.context = context;
    }

    public void scanDevice(String json, ServiceCallback callback) {
        WatchWorld.scanDevice(json, callback);
    }

    public void addDevice(String json, ServiceCallback callback) {
        WatchWorld.addDevice(json, callback);
    }

    public void deleteDevice(String deviceId, ServiceCallback callback) {
        WatchWorld.deleteDevice(deviceId, callback);
    }

    public void connectDevice(String deviceId, ServiceCallback callback) {
        WatchWorld.connectDevice(deviceId, callback);
    }

    public void disconnectDevice(String deviceId, ServiceCallback callback) {
        WatchWorld.disconnectDevice(deviceId, callback);
    }

    public void getDeviceList(ServiceCallback callback) {
        WatchWorld.getDeviceList(callback);
    }

    public void registerConnectionStatusListener() {
        WatchWorld.registerConnectionStatusListener(context);
    }
}
