/*
 * Base for a device message source that fans one typed stream out to many IBaseSensorCallback
 * subscribers. Subclasses implement startListen and stopListen against the SDK. They call publish,
 * subSuccessCall or subFailCall when the device answers, and each of these loops over every
 * registered callback. subscriber and unSubscriber drive that lifecycle, so listening is active
 * while at least one callback is registered. context stays null until setContext is called.
 */
package com.zentavel.training.app.plugins.service;

import android.content.Context;

import com.zentavel.training.app.plugins.domain.dto.BaseDto;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备消息主题：保存订阅者并向其分发消息
 */
public abstract class BaseTopic<T extends BaseDto> {

    protected Context context;

    /**
     * Copy-on-write, so every loop below iterates a snapshot. A callback that subscribes or
     * unsubscribes during dispatch raises no ConcurrentModificationException, and the change
     * applies from the next loop.
     */
    private final List<IBaseSensorCallback<T>> subscribers = new CopyOnWriteArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 开始监听设备消息
     */
    public abstract void startListen();

    /**
     * 停止监听设备消息
     */
    public abstract void stopListen();

    /**
     * Duplicates are skipped by equals, but startListen runs on every call, including for a
     * callback that is already registered.
     */
    protected void subscriber(IBaseSensorCallback<T> callback) {
        if (!subscribers.contains(callback)) {
            subscribers.add(callback);
        }
        startListen();
    }

    /**
     * stopListen runs only once the list is empty. Removing an unknown callback from an already
     * empty list still triggers it.
     */
    protected void unSubscriber(IBaseSensorCallback<T> callback) {
        subscribers.remove(callback);
        if (subscribers.isEmpty()) {
            stopListen();
        }
    }

    /**
     * Delivers in registration order. An exception thrown by one subscriber stops delivery to
     * those after it.
     */
    protected void publish(T dto) {
        for (IBaseSensorCallback<T> subscriber : subscribers) {
            subscriber.call(dto);
        }
    }

    protected void subSuccessCall() {
        for (IBaseSensorCallback<T> subscriber : subscribers) {
            subscriber.subSuccessCall();
        }
    }

    protected void subFailCall(String message) {
        for (IBaseSensorCallback<T> subscriber : subscribers) {
            subscriber.subFailCall(message);
        }
    }
}
