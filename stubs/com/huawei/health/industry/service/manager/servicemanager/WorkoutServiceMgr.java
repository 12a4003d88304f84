// Stand-in for the wear SDK's service side (not served): the subscriptions to workout update events.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteCallbackList;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.CallbackIndex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkoutServiceMgr {
    private static final WorkoutServiceMgr INSTANCE = new WorkoutServiceMgr();

    /** A subscription's parameters and its callbacks, under the same index. */
    public final Map<CallbackIndex, Map<String, String>> eventParams = new ConcurrentHashMap<>();
    public final Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks = new ConcurrentHashMap<>();
    public final WorkoutServiceMgrHelper helper = new WorkoutServiceMgrHelper();

    public static WorkoutServiceMgr getInstance() {
        return INSTANCE;
    }
}
