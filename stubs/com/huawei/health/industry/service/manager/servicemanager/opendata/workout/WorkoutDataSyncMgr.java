// Stand-in for the wear SDK's service side (not served): queries of the workout records on a device (service 23 in the stand-in's numbering).
package com.huawei.health.industry.service.manager.servicemanager.opendata.workout;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.manager.servicemanager.opendata.RecordQuery;

import java.util.List;

public class WorkoutDataSyncMgr {
    public static final int SERVICE_ID = 23;

    public final RecordQuery query = new RecordQuery(SERVICE_ID, 7);

    public static class Holder {
        public static final WorkoutDataSyncMgr INSTANCE = new WorkoutDataSyncMgr();
    }

    /** The records within the time ranges (epoch seconds) reach the callback as a JSON array. */
    public void queryWorkoutRecords(String deviceId, boolean isUpdateEvent, List<long[]> timeRanges,
            IServiceCallback callback) {
        LogUtil.info("WorkoutDataSyncMgr", "queryWorkoutRecords, update event: ", isUpdateEvent);
        query.query(deviceId, "", timeRanges, callback);
    }
}
