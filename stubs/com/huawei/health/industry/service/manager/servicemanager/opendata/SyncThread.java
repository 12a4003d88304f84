// Stand-in for the wear SDK's service side (not served): runs the requests of one device's daily-health sync and ends it.
package com.huawei.health.industry.service.manager.servicemanager.opendata;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.health.industry.service.manager.servicemanager.FitnessMgrHelper;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthCache;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthSyncCacheMgr;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Start it with its device's cache in {@link DailyHealthSyncCacheMgr} and itself in
 * {@link FitnessMgrHelper#syncThreads}. The sync fails when the device stays silent for the timeout after a request;
 * at its end the callback gets the cached samples by type as JSON (or INNER_ERR), and the cache and thread go.
 */
public class SyncThread extends Thread {
    private static final long TIMEOUT = 30000L;
    private final String deviceId;
    private final IServiceCallback callback;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Timer timer = new Timer(true);
    private TimerTask timeout;
    private boolean isFinished;

    public SyncThread(String deviceId, IServiceCallback callback) {
        super("DailyHealthSync");
        setDaemon(true);
        this.deviceId = deviceId;
        this.callback = callback;
    }

    public void addTask(Runnable task) {
        tasks.add(task);
    }

    /** The device answered: the timeout starts again. */
    public void setReceived(Boolean isReceived) {
        if (Boolean.TRUE.equals(isReceived)) {
            restartTimeout();
        }
    }

    public synchronized void stopTimeout() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    public void finishSync() {
        DailyHealthCache cache = DailyHealthSyncCacheMgr.Holder.INSTANCE.getCache(deviceId);
        end(RtnMsg.SUCCESS.getCode(), cache == null ? "{}" : new Gson().toJson(cache.samples));
    }

    /** The device's link identify, or null after failing its sync when the device is gone. */
    public static String identifyOrFail(String deviceId) {
        String identify = UniteDeviceManager.getInstance().getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            SyncThread syncThread = FitnessMgrHelper.getInstance().syncThreads.get(deviceId);
            if (syncThread != null) {
                syncThread.failSync();
            }
            return null;
        }
        return identify;
    }

    public void failSync() {
        end(RtnMsg.INNER_ERR.getCode(), RtnMsg.INNER_ERR.getMessage());
    }

    private void end(int code, String result) {
        synchronized (this) {
            if (isFinished) {
                return;
            }
            isFinished = true;
            stopTimeout();
            timer.cancel();
        }
        FitnessMgrHelper.getInstance().syncThreads.remove(deviceId, this);
        DailyHealthSyncCacheMgr.Holder.INSTANCE.cacheMap.remove(deviceId);
        interrupt();
        try {
            callback.onResult(code, result);
        } catch (RemoteException e) {
            LogUtil.error("SyncThread", "callback gone.");
        }
    }

    private synchronized void restartTimeout() {
        stopTimeout();
        if (!isFinished) {
            timeout = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.error("SyncThread", "device silent, sync failed.");
                    failSync();
                }
            };
            timer.schedule(timeout, TIMEOUT);
        }
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Runnable task = tasks.take();
                restartTimeout();
                task.run();
            }
        } catch (InterruptedException e) {
            LogUtil.info("SyncThread", "sync ended.");
        }
    }
}
