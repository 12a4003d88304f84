// Stand-in for the wear SDK's service side (not served): the listener of the phone's notifications (for the watch).
package com.huawei.health.industry.service.manager.servicemanager;

import android.service.notification.NotificationListenerService;

public class SystemNotificationMgr extends NotificationListenerService {
    public static volatile boolean isStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
    }

    @Override
    public void onDestroy() {
        isStarted = false;
        super.onDestroy();
    }
}
