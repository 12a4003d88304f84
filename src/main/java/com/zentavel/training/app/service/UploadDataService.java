/*
 * Queues upload jobs and runs them one after another once a shared LiveData flag reports true.
 * Each start command builds IUpload jobs through LogicFactory, for one named kind or for all
 * eleven, wraps them in UploadRunnable and offers them to uploadQueue, then calls executeIfFinish
 * on the PackageViewModel singleton. The service is its own LifecycleOwner, and the observer only
 * receives values while the registry is at least STARTED, which onStartCommand and onBind bring
 * about. A true value starts a drain on executorPool that hands each queued job to
 * singleExecutorPool, whose single thread runs the uploads in order.
 */
package com.zentavel.training.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.logic.LogicFactory;
import com.zentavel.training.app.plugins.domain.model.PackageViewModel;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传数据服务
 *
 * @see PackageViewModel
 */
public class UploadDataService extends Service implements LifecycleOwner {

    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    /**
     * 最大数据上传线程：
     * corePoolSize 核心线程数 maximumPoolSize 最大进程数 keepAliveTime 进程最大空闲时间：如果一个非核心线程的闲置时间超过这个值，就会被销毁。
     * 如果所有线程的活动时间均为 Long.MAX_VALUE, 则不会有空闲线程被销毁
     * 当 allowCoreThreadTimeOut(Boolean) 方法被设置为 true 时, 核心线程的 keepAliveTime 与 非核心线程共用
     */
    private ExecutorService executorPool;

    /**
     * 只有一个线程的上传池 当liveData 状态值在短时间内发生变化时，可能会并发执行同一任务。
     */
    private ExecutorService singleExecutorPool;

    /**
     * 上传队列
     */
    private final BlockingQueue<Runnable> uploadQueue = new ArrayBlockingQueue<>(100) ;


    public UploadDataService() {

    }

    private void initLiveDataObserver(){
        // ON_CREATE alone leaves the observer inactive; values reach it only after onStartCommand
        // or onBind moves the registry to RESUMED.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        PackageViewModel.getInstance().observe(this, observer);
    }

    /**
     * Without a cached token this returns before anything is queued or executeIfFinish is called.
     */
    private void startJob(String uploadType) {
        //1.如果为空 return
        if (CacheUtil.getToken(getApplicationContext()) == null )return;

        AppUserVo appUserVo = CacheUtil.getAppUserVo(getApplicationContext());

        List<IUpload>  iUploadList = new ArrayList<>();

        if (StringUtils.isEmpty(uploadType)){
            String[] allUploadTypes = new String[]{"commonHealth", "fitnessStatus", "BodyTemperature", "workoutData",
                    "chargeStatus", "wearStatus", "batteryLevel", "exerciseStatus", "bloodPressure",
                    "ecgData", "sleepData"};
            for (String key: allUploadTypes) {
                try {
                    // Each kind has its own try, so a kind that fails to build is skipped and the
                    // rest still queue.
                    iUploadList.add(LogicFactory.createUploadService(appUserVo, getApplicationContext(), key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            try {
                iUploadList.add(LogicFactory.createUploadService(appUserVo, getApplicationContext(),uploadType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (IUpload iUpload: iUploadList  ) {
            // offer never blocks: once 100 jobs wait, further jobs are dropped without notice.
            uploadQueue.offer(new UploadRunnable(iUpload));
        }

        PackageViewModel.getInstance().executeIfFinish();
    }


    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ThreadFactory threadFactory = Executors.defaultThreadFactory();

        // A ThreadPoolExecutor adds threads past its one core thread only when its 200-slot queue
        // is full, so drains normally run one at a time; with 10 threads busy and 200 waiting,
        // AbortPolicy makes execute throw RejectedExecutionException.
        executorPool =   new ThreadPoolExecutor(1, 10, 60L,
                TimeUnit.SECONDS, new ArrayBlockingQueue<>(200),
                threadFactory, new ThreadPoolExecutor.AbortPolicy());

        // One thread keeps uploads serial even when two drains overlap; beyond 200 waiting jobs,
        // DiscardPolicy drops new ones silently.
        singleExecutorPool = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.SECONDS, new ArrayBlockingQueue<>(200),
                threadFactory, new ThreadPoolExecutor.DiscardPolicy());

        initLiveDataObserver();
    }

    /**
     *  GET Observer数据
     */
    public Observer<Boolean > observer = new Observer<Boolean>() {

        @Override
        public void onChanged(@Nullable Boolean queriesFinished) {

            // Every change, false included, submits a task, and a false one does nothing; the
            // drain runs on the pool because poll can block for ten seconds.
            executorPool.execute(() -> {
                if (Boolean.TRUE.equals(queriesFinished)) {
                    Runnable element = null;
                    do {
                        try {
                            // The loop ends only after ten seconds with an empty queue, so jobs
                            // queued by a later start within that window are run by this same
                            // drain.
                            element = uploadQueue.poll(10L, TimeUnit.SECONDS);
                            if (element != null){
                                singleExecutorPool.execute(element);
                            }
                        } catch (InterruptedException e) {
                            // After an interrupt, element keeps the value from the previous pass,
                            // so the loop goes on unless the first poll was the one interrupted.
                            XLogUtil.e("uploadQueue onChanged", e.getMessage());
                        }
                    } while (element != null);
                }
            });


        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping to STOPPED makes the observer inactive until the next resume.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // 移除之前的观察者
        PackageViewModel.getInstance().removeObservers(this);
        // Their threads end once the uploads already handed to them are done.
        executorPool.shutdown();
        // A drain still polling after this has its execute calls discarded by DiscardPolicy, and
        // jobs left in uploadQueue are not run.
        singleExecutorPool.shutdown();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing UPLOAD_TYPE extra, or no intent when the system restarts the service, means
        // every upload kind.
        String uploadType = intent == null ? null : intent.getStringExtra("UPLOAD_TYPE");

        // Resuming before startJob makes the observer active, and LiveData then delivers its
        // latest value if the observer has not yet seen it.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        startJob(uploadType);
        return super.onStartCommand(intent, flags, startId);
    }
}
