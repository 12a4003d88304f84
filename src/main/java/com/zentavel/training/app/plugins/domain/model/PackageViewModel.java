/*
 * Process-wide LiveData that counts device queries in flight and posts false while any run and
 * true once none remain. Starts and finishes must be paired. For example, two starts raise the
 * count to 2 and post false, the first finish leaves 1 and posts nothing, and the second reaches 0
 * and posts true.
 */
package com.zentavel.training.app.plugins.domain.model;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备查询计数：没有正在执行的查询时值为 true，上传队列据此开始上传
 */
public class PackageViewModel extends MutableLiveData<Boolean> {

    private static final PackageViewModel INSTANCE = new PackageViewModel();

    private final AtomicInteger running = new AtomicInteger();

    public static PackageViewModel getInstance() {
        return INSTANCE;
    }

    /**
     * 一次设备查询开始
     */
    public void requestExecuteStart() {
        running.incrementAndGet();
        postValue(false);
    }

    /**
     * 一次设备查询结束；全部结束时为 true
     */
    public void requestExecuteFinish() {
        // An unmatched finish takes the count below zero. It is clamped back to 0 and true is
        // posted again.
        if (running.decrementAndGet() <= 0) {
            running.set(0);
            postValue(true);
        }
    }

    /**
     * 没有正在执行的查询时通知观察者
     */
    public void executeIfFinish() {
        // Posts true again without touching the counter. It does nothing while any query is still
        // counted.
        if (running.get() == 0) {
            postValue(true);
        }
    }
}
