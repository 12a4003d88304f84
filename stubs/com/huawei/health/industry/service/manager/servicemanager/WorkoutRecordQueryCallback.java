// Stand-in for the wear SDK's service side (not served): new workout records found by a query become an update event.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;

public class WorkoutRecordQueryCallback extends IServiceCallback.Stub {
    private final IServiceCallback updateCallback;

    public WorkoutRecordQueryCallback(WorkoutServiceMgrHelper helper, IServiceCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /** Records (a non-empty JSON array) go on as NEW_EVENT_REPORT; no records, no event. */
    @Override
    public void onResult(int code, String result) throws RemoteException {
        if (code == RtnMsg.SUCCESS.getCode() && result.startsWith("[") && !"[]".equals(result)) {
            updateCallback.onResult(RtnMsg.NEW_EVENT_REPORT.getCode(), result);
        }
    }
}
