// Stand-in for the wear SDK's service side (not served): lighting the watch screen when the wrist is raised.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;

public class AutoLightScreenManager {
    public static class InstanceHolder {
        public static final AutoLightScreenManager INSTANCE = new AutoLightScreenManager();
    }

    public void setAutoLightScreen(String deviceId, int lightSwitch, IServiceCallback callback) throws RemoteException {
        SettingSender.sendSwitch(deviceId, 9, lightSwitch, callback);
    }
}
