// Stand-in for the wear SDK's service side (not served): the reminder on the watch when the phone's Bluetooth link is lost.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;

public class BtLostReminderManager {
    public static class InstanceHolder {
        public static final BtLostReminderManager INSTANCE = new BtLostReminderManager();
    }

    public void setBtLostReminderSwitch(String deviceId, int reminderSwitch, IServiceCallback callback)
            throws RemoteException {
        SettingSender.sendSwitch(deviceId, 19, reminderSwitch, callback);
    }
}
