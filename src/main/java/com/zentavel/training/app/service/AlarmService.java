/*
 * Keeps a repeating upload alarm going while the service lives. onCreate registers a runtime
 * receiver for a custom action and schedules an exact wake-up alarm for that action at the current
 * time, so the first upload starts at once. Each delivery starts the upload service and re-arms
 * the same one-shot alarm TIME_INTERVAL later. onDestroy unregisters the receiver and cancels the
 * pending alarm, which ends the chain.
 */
package com.zentavel.training.app.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.zentavel.training.app.BuildConfig;
import com.zentavel.training.app.plugins.util.WakeUpUtil;
import com.zentavel.training.app.plugins.util.XLogUtil;

public class AlarmService extends Service {

    private static final String ALARM_ACTION = "UPLOAD_HISTORY_DATA_ACTION";
    /**
     * Added to elapsedRealtime, so it is read as milliseconds between uploads.
     */
    private static final int TIME_INTERVAL = BuildConfig.uploadTimeInterval;
    /**
     * The same request code and the same action give back an equal PendingIntent, so the cancel in
     * onDestroy matches the alarm set here and in the receiver.
     */
    private static final int PENDING_REQUEST = 0;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    public AlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /*高版本接受隐式意图广播必须 动态注册*/
        IntentFilter intentFilter = new IntentFilter(ALARM_ACTION);
        // Registered before the alarm is set, since the first alarm is due immediately.
        registerReceiver(alarmReceiver, intentFilter);

        //1. 获取AlarmManager系统服务
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        //2. 定义延时意图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, PENDING_REQUEST, new Intent(ALARM_ACTION), PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getBroadcast(this, PENDING_REQUEST, new Intent(ALARM_ACTION), 0);
        }

        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alarmReceiver);
        alarmManager.cancel(pendingIntent);
    }


    /**
     * 闹钟广播
     */
    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            XLogUtil.i("AlarmService", "onReceive: 执行上传数据");
            WakeUpUtil.startUploadService(context, null);
            // setExactAndAllowWhileIdle fires once, so this re-arm is what repeats the upload.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);

        }
    };
}
