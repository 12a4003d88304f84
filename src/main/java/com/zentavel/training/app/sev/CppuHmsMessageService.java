/*
 * Receives push-service callbacks: incoming messages are only logged, and each non-empty new token
 * is passed to the one listener set through setOnNewToken.
 */
package com.zentavel.training.app.sev;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class CppuHmsMessageService extends HmsMessageService {

    public  static  interface  onNewToken {
        void onNewToken(String token);
    }

    /**
     * A single static listener shared by all instances; each setOnNewToken call replaces it, and
     * tokens arriving while it is null are not forwarded.
     */
    public  static  onNewToken onNewToken;

    public static  void setOnNewToken(CppuHmsMessageService.onNewToken  onNewToken){
        CppuHmsMessageService.onNewToken = onNewToken;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("TAG", "onMessageReceived: =======remoteMessage====="+remoteMessage.toString() );
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("TAG", "onNewToken: =======token=====" );
        if (onNewToken != null && !TextUtils.isEmpty(token)) {
            onNewToken.onNewToken(token);
        }
    }
}
