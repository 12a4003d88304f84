// Stand-in for HMS push (not served): the service push delivers messages and new tokens to (HmsPushSimulator starts it with one event); subclasses override the two hooks.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

public class HmsMessageService extends Service {
    /** The action the app's push service declares in its manifest. */
    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    static final String EXTRA_TOKEN = "hms.push.token";
    static final String EXTRA_FROM = "hms.push.from";
    static final String EXTRA_DATA = "hms.push.data";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Hands the event push started the service with to its hook. */
    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_TOKEN)) {
            onNewToken(intent.getStringExtra(EXTRA_TOKEN));
        } else if (intent != null && intent.hasExtra(EXTRA_FROM)) {
            onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_FROM),
                    (Map<String, String>) intent.getSerializableExtra(EXTRA_DATA)));
        }
        return START_NOT_STICKY;
    }

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Push issued a new token for this app. */
    public void onNewToken(String token) {
    }
}
