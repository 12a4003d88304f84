// Stand-in for HMS tasks (not served): the outcome of an asynchronous call, a result or an exception, handed to its listeners.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending until setResult or setException; listeners added before completion run at completion,
 * listeners added after it run at once, on the adding thread.
 */
public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public static <T> Task<T> forResult(T result) {
        Task<T> t = new Task<>();
        t.setResult(result);
        return t;
    }

    public static <T> Task<T> forException(Exception e) {
        Task<T> t = new Task<>();
        t.setException(e);
        return t;
    }

    public void setResult(T value) {
        List<OnSuccessListener<? super T>> ls;
        synchronized (this) {
            checkPending();
            complete = true;
            result = value;
            ls = new ArrayList<>(successListeners);
        }
        for (OnSuccessListener<? super T> l : ls) {
            l.onSuccess(value);
        }
    }

    public void setException(Exception e) {
        List<OnFailureListener> ls;
        synchronized (this) {
            checkPending();
            complete = true;
            exception = e;
            ls = new ArrayList<>(failureListeners);
        }
        for (OnFailureListener l : ls) {
            l.onFailure(e);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result; throws if the task failed or is still pending. */
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        boolean now;
        T value;
        synchronized (this) {
            now = complete && exception == null;
            value = result;
            if (!complete) {
                successListeners.add(listener);
            }
        }
        if (now) {
            listener.onSuccess(value);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        boolean now;
        Exception e;
        synchronized (this) {
            now = complete && exception != null;
            e = exception;
            if (!complete) {
                failureListeners.add(listener);
            }
        }
        if (now) {
            listener.onFailure(e);
        }
        return this;
    }

    private void checkPending() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
