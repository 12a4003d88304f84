// Stand-in for the HW wear SDK client (not served): settings, messages, subscriptions and data of a simulated watch.
package com.huawei.health.industry.client.devicemanager;

import com.huawei.health.industry.client.WatchWorld;
import com.huawei.health.industry.client.callback.ServiceCallback;

/**
 * Forwards each call, device id and JSON unchanged, to the static WatchWorld simulation; it keeps
 * no state.
 */
public class DeviceManageClient {

    public void query(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.query(deviceId, json, callback);
    }

    public void set(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.set(deviceId, json, callback);
    }

    public void send(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.send(deviceId, json, callback);
    }

    public void factoryReset(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.factoryReset(deviceId, json, callback);
    }

    public void subscribe(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.subscribe(deviceId, json, callback);
    }

    public void unSubscribe(String deviceId, String json, ServiceCallback callback) {
        WatchWorld.unSubscribe(deviceId, json, callback);
    }
}
