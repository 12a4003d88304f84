/*
 * Records the screen to an MP4 file for a uni-app front end through a chain of host callbacks.
 * startScreen saves the size and callback, then opens the capture consent dialog via start, or
 * first requests audio and storage permissions whose grant leads back to start. onActivityResult
 * turns the consent into an output path and a foreground ScreenRecordService, then reports
 * success. stopScreen stops that service and returns the path, whose static value records whether
 * recording started.
 */
package com.zentavel.training.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.sev.ScreenRecordService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class ScreenModule extends AbstractModule {

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final int REQUEST_CODE_PERMISSIONS = 1001;

    /**
     * Holds the most recent JS callback. startScreen and stopScreen each replace it, so the
     * permission and consent results answer whichever call set it last.
     */
    private UniJSCallback recordCallback;

    //MediaProjectionManager 是一个获取截屏、录屏的管理类
    private MediaProjectionManager mProjectionManager;

    private Intent screenService;

    /**
     * Static, so it is shared across module instances. start clears it to an empty string and
     * onActivityResult fills it, which is how stopScreen tells whether recording began.
     */
    public static String path ;

    //  录制的分辨率
    private int width;
    //  录制的分辨率
    private int height;

    // 检查权限
    private boolean checkPermissions() {
        for (String p: REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 500, the capture consent, is handled. A non-null data intent starts recording
        // with a fresh path: the app's external pictures directory, the current millisecond time
        // and .mp4. A null data intent is reported as cancelled.
        super.onActivityResult(requestCode, resultCode, data);

        // user not allowed,resultCode is RESULT_CANCELED
        if (requestCode == 500 && data != null) {

            //  初始化一个录屏的Intent，说明我们要启动的是一个录屏的服务
            screenService = new Intent(mUniSDKInstance.getContext(), ScreenRecordService.class);
            //  生成录屏的文件路径
            path = mUniSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" +
                    System.currentTimeMillis() + ".mp4";

            Log.e("TAG", "onActivityResult: ======path======" + path);

            //  将参数传递给服务
            screenService.putExtra("resultCode",resultCode);
            // The service receives the consent result code and intent along with the path and the
            // size saved by startScreen, so width and height must be set before start runs.
            screenService.putExtra("data",data);
            screenService.putExtra("path",path);
            screenService.putExtra("width",width);
            screenService.putExtra("height",height);

            //  启动录屏的服务
            mUniSDKInstance.getContext().startForegroundService(screenService);

            //  回调uni给前端调用
            if (recordCallback != null) {
                recordCallback.invoke(JsonResultGen.ok("开始录屏"));
            }
        } else if (requestCode == 500) {
            //  录屏失败也回调
            if (recordCallback != null) {
                recordCallback.invoke(JsonResultGen.fail("取消录屏"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Only the first result, for audio recording, decides. On grant the flow continues to
            // the consent dialog exactly as if the permissions had already been held.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                if (recordCallback != null) {
                    recordCallback.invoke(JsonResultGen.fail("权限未打开"));
                }
            }
        }
    }

    public void start(){
        // Clearing the path first means a cancelled or refused consent leaves it empty, so a later
        // stopScreen reports failure rather than returning an older file.
        path = "";

        //  初始化录屏的系统服务
        mProjectionManager = (MediaProjectionManager) mUniSDKInstance.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        //  调用接口发送录屏请求，调用startActivityForResult（）方法
        //  这个方法，还可以接收调用结果，弹窗完成后的结果
        Intent mediaIntent = mProjectionManager.createScreenCaptureIntent();

        //  调用该方法后，跳转到申请录屏的弹窗
        ((Activity) mUniSDKInstance.getContext()).startActivityForResult(mediaIntent, 500);

    }

    //  申请录屏
    @UniJSMethod(uiThread = false)
    public void startScreen(int width, int height, UniJSCallback callback) {
        Log.e("TAG", "startScreen: ===============");
        //  保存参数到全局变量中
        this.width = width;
        this.height = height;
        this.recordCallback = callback;

        boolean granted = checkPermissions();
        Log.e("TAG", "startScreen: ======is=========" + granted);

        if(granted){

            start();
        }else {
            requestPermissions();
        }
    }

    public void stop(){
        if(screenService != null){
            mUniSDKInstance.getContext().stopService(screenService);
        }
    }

    //  结束录屏
    @UniJSMethod(uiThread = false)
    public void stopScreen(UniJSCallback callback) {
        Log.e("TAG", "stopScreen: ===============");
        this.recordCallback = callback;

        // An empty path means no consent has started recording since the last start, so nothing is
        // stopped and failure is returned. Otherwise the service is stopped and the file path is
        // returned.
        if(!TextUtils.isEmpty(path)){


            stop();

            //  返回录屏的文件路径
            recordCallback.invoke(JsonResultGen.ok("录屏成功",path));
        }else{
            recordCallback.invoke(JsonResultGen.fail("录屏失败"));
        }
    }
}
