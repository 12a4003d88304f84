/*
 * Gates module actions on Android runtime permissions. Subclasses pass a permission set and a
 * Runnable to requestPermissions4code, which runs the action at once when everything is granted,
 * or queues it and shows the system dialog. The answer comes back through
 * onRequestPermissionsResult, which empties the queue and runs every queued action only when every
 * result in that answer was granted. Storage permissions are requested separately under their own
 * request code, and nothing waits on them. All checks and dialogs use the uni-app instance's
 * context, which is cast to Activity.
 */
package com.zentavel.training.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 插件模块基类：权限申请
 */
public abstract class AbstractModule extends UniModule {

    /**
     * Only results carrying this code release the pending actions; onRequestPermissionsResult
     * ignores every other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS4CODE = 1002;

    /**
     * A separate code, so a storage grant never empties or runs the pending actions.
     */
    private static final int REQUEST_CODE_STORAGE = 1003;

    /**
     * The actions waiting for the grant asked by requestPermissions4code.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();

    /**
     * From Android 12 (API 31), scanning and connecting need the runtime BLUETOOTH_SCAN and
     * BLUETOOTH_CONNECT permissions; older releases use the BLUETOOTH and BLUETOOTH_ADMIN pair
     * instead. Fine location is asked for in both cases.
     */
    protected String[] getBluetoothPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }

    protected String[] getScanKitPermissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * 申请存储权限，不等待结果
     */
    protected void requestStoragePermissions() {
        // Asks only when at least one is missing; the answer arrives with code 1003, which
        // onRequestPermissionsResult ignores.
        if (!hasPermissions(getStoragePermissions())) {
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), getStoragePermissions(), REQUEST_CODE_STORAGE);
        }
    }

    /**
     * 权限齐全时执行 action，否则申请权限，授权后再执行；拒绝则不执行
     */
    protected void requestPermissions4code(String[] permissions, Runnable action) {
        // When everything is already granted, the action runs synchronously on the caller's thread
        // and nothing is queued.
        if (hasPermissions(permissions)) {
            action.run();
            return;
        }
        // Locked because onRequestPermissionsResult copies and clears the same list, while callers
        // may add from a non-UI thread.
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
        // Each call shows the dialog again, and the queue is shared across calls, so the first
        // non-empty answer with this code decides for every action waiting at that moment.
        ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), permissions, REQUEST_CODE_PERMISSIONS4CODE);
    }

    /**
     * Returns true for an empty array and stops at the first permission that is not granted.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // No results: the request was cancelled (another was showing); the actions keep waiting.
        if (requestCode != REQUEST_CODE_PERMISSIONS4CODE || grantResults.length == 0) {
            return;
        }
        // The queue is copied and cleared before the grants are checked, so a denial also discards
        // the waiting actions, and no later grant can run them.
        List<Runnable> actions;
        synchronized (pendingActions) {
            actions = new ArrayList<>(pendingActions);
            pendingActions.clear();
        }
        // A single denied entry, e.g. results {GRANTED, DENIED}, drops every copied action.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Actions run outside the lock on the thread that delivers the result, so an action may
        // call requestPermissions4code again without blocking on the lock.
        for (Runnable action : actions) {
            action.run();
        }
    }
}
