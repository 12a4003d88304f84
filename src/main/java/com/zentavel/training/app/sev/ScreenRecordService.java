/*
 * Records the screen to an MP4 file from a foreground service. onStartCommand takes the
 * screen-capture consent result, output path and video size from the intent, stops any earlier
 * recording, posts the foreground notification and obtains a MediaProjection. With a path,
 * startRecording then wires a MediaRecorder surface to a virtual display that mirrors the default
 * display. stopRecording undoes this in order (recorder, virtual display, projection) and runs
 * both on each new start and on destroy. isScreenRecording marks whether the recorder reached
 * start, which decides whether stop is called.
 */
package com.zentavel.training.app.sev;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.zentavel.training.app.R;
import com.zentavel.training.app.ScreenModule;

import java.io.IOException;

public class ScreenRecordService extends Service {
    private MediaProjectionManager projectionManager;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    /**
     * True only between a successful MediaRecorder.start and the next stopRecording.
     */
    private boolean isScreenRecording = false;
    /**
     * Recorder video size from the intent extras, default 1080 by 1920; the virtual display takes
     * its size from the display metrics instead.
     */
    private int width;
    private int height;
    /**
     * Set in onStartCommand, before startNotification and startRecording read it.
     */
    private Context mContext;
    /**
     * The builder and the channel use the same id, so the notification lands in the channel
     * created here.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "id";
    private static final String NOTIFICATION_CHANNEL_NAME = "channel";
    private static final String NOTIFICATION_CHANNEL_DESC = "desc";

    public ScreenRecordService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A restart after the process was killed brings no consent result: nothing to record.
            stopSelf();
            return START_NOT_STICKY;
        }
        mContext = this;
        // A missing resultCode defaults to -1, the value of Activity.RESULT_OK.
        int resultCode = intent.getIntExtra("resultCode", -1);
        String path = intent.getStringExtra("path");
        width = intent.getIntExtra("width", 1080);
        height = intent.getIntExtra("height", 1920);
        // A recording still running is stopped and released before the new one starts.
        stopRecording();
        Intent resultData = intent.getParcelableExtra("data");
        // The foreground notification comes before getMediaProjection, which recent Android
        // versions allow only from a running foreground service.
        startNotification();
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        Log.e("TAG", "=====path====" + path);
        // Without a path the service stays in the foreground with a projection but no recorder.
        if (path != null) {
            startRecording(path);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startNotification() {
        Log.e("TAG", "=====startNotification==1111==");

        Log.e("TAG", "=====startNotification==2222==");
        int flags;
        // Android 12 (S) and later require a mutability flag; older versions also get
        // FLAG_ONE_SHOT, so the intent works once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }else {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(mContext, ScreenRecordService.class), flags);
        Resources resources = mContext.getResources();
        Notification notification = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("开始录屏")
                .setContentText("录屏中...")
                .setContentIntent(pendingIntent)
                .build();
        // Creating a channel with an existing id only updates its name and description, so each
        // start can run this.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription(NOTIFICATION_CHANNEL_DESC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        // Id 1 each time, so a new start replaces the same notification.
        startForeground(1, notification);
    }

    private void startRecording(String path) {
        Log.e("TAG", "=====startRecording===="+isScreenRecording );
        if (isScreenRecording == false) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = mWindowManager.getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            // MediaRecorder needs this order: sources, then output format, then file, size and
            // encoders, then prepare; getSurface and start are valid only after prepare.
            mMediaRecorder = new MediaRecorder();
            //设置声音来源
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置视频来源
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            //设置视频中间格式
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //设置视频输出路径
            mMediaRecorder.setOutputFile(path);
            // With the default size, the bit rate set below is 1080 * 2 * 1920 = 4,147,200 bits
            // per second.
            mMediaRecorder.setVideoSize(width, height);
            //设置视频编码
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            //设置音频编码
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            //设置视频码率
            mMediaRecorder.setVideoEncodingBitRate(width * 2 * height);
            //根据实际情况设置帧率，不能高于手机支持的帧率
            mMediaRecorder.setVideoFrameRate(30);
            // A failed prepare is logged; start then throws, and its failure ends the service.
            try {
                // getSurface for the virtual display below needs a prepared recorder.
                mMediaRecorder.prepare();
                Log.e("TAG", "开始录屏 ========" + path);
            } catch (IOException e) {
                Log.e("TAG", "录屏失败: ====prepare=====" + e.getMessage());
                e.printStackTrace();
            }
            try {
                // Robolectric (the test host) refuses a virtual display until a callback is
                // registered, whatever the target; Android 14 does so from target 34 on
                mMediaProjection.registerCallback(new MediaProjection.Callback() {
                }, null);
                //创建virtualDisplay
                mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenRecord", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi
                        , DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
            } catch (Exception e) {
                // A display failure is logged and start is still tried.
                e.printStackTrace();
                Log.e("TAG", "录屏失败: ====VirtualDisplay=====" + e.getMessage());
            }
            try {
                mMediaRecorder.start();
                // Set only after a successful start, so stopRecording stops no recorder that never
                // started.
                isScreenRecording = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "录屏失败: ====start=====" + e.getMessage());
                // Nothing is recorded: stopScreen reports the failure, and destroy releases.
                ScreenModule.path = "";
                stopSelf();
            }
        }
    }

    public void stopRecording() {

        Log.e("TAG", "=====stopRecording===="+isScreenRecording );
        if (isScreenRecording == true) {
            try {
                // Stop throws when it comes right after the start; the releases below still run.
                mMediaRecorder.stop();
                Log.e("TAG", "结束录屏=========");
            } catch (Exception e) {
                Log.e("TAG", "停止录屏失败: ===========" + e.getMessage());
                e.printStackTrace();
                // Clears the path as a failed start does.
                ScreenModule.path = "";
            }
            isScreenRecording = false;
        }
        // Reset and release follow stop. What a start set up is released whether it records or
        // not: a failed start and a start without a path hold it too.
        if (mMediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it; nulling the
            // field makes a second stopRecording skip this block.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        //Release the virtual display and stop the projection
        if (mVirtualDisplay != null) {
            // Released before the projection is stopped, since the display draws from it.
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            // With all three fields null, the call from onDestroy after an earlier stop does
            // nothing.
            mMediaProjection = null;
        }
    }
}
