// Stand-in for HMS push (not served): the push server's side, a control surface for the example host and tests; each event starts the app's push service (the one its manifest declares for HmsMessageService.ACTION).
package com.huawei.hms.push;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HmsPushSimulator {
    private HmsPushSimulator() {
    }

    /** Push issues this app a new token. */
    public static void newToken(String token) {
        deliver(new Intent(HmsMessageService.ACTION).putExtra(HmsMessageService.EXTRA_TOKEN, token));
    }

    /** A sender pushes a data message to this app. */
    public static void sendMessage(String from, Map<String, String> data) {
        deliver(new Intent(HmsMessageService.ACTION).putExtra(HmsMessageService.EXTRA_FROM, from)
                .putExtra(HmsMessageService.EXTRA_DATA, new HashMap<>(data)));
    }

    private static void deliver(Intent event) {
        Application app = ActivityThread.currentApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(event.setPackage(app.getPackageName()), 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no service for " + HmsMessageService.ACTION + " in the manifest");
        }
        app.startService(event.setComponent(new ComponentName(app, found.get(0).serviceInfo.name)));
    }
}
