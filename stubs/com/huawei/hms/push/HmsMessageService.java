// Stand-in for HMS push (not served): the service push delivers messages and new tokens to; subclasses override the two hooks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Push issued a new token for this app. */
    public void onNewToken(String token) {
    }
}
