// Stand-in for the wear SDK's service side (not served): passes a workout update event to the subscription's callbacks.
package com.huawei.health.industry.service.manager.servicemanager;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;

public class WorkoutUpdateEventCallback extends IServiceCallback.Stub {
    private final WorkoutServiceMgr workoutServiceMgr;
    private final CallbackIndex subscribedIndex;

    public WorkoutUpdateEventCallback(WorkoutServiceMgr workoutServiceMgr, CallbackIndex subscribedIndex) {
        this.workoutServiceMgr = workoutServiceMgr;
        this.subscribedIndex = subscribedIndex;
    }

    @Override
    public void onResult(int code, String result) {
        TlvUtils2.notifyCallback(workoutServiceMgr.callbacks, subscribedIndex, code, result, false);
    }
}
