/*
 * Maps an upload type name to a ready task without running it: each watch-data type becomes a
 * WatchDataUpload, where the method reference picks the HistoryDataService call and the query item
 * usually equals the type name. Nothing is queried or sent until the caller runs execute.
 */
package com.zentavel.training.app.logic;

import android.content.Context;

import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.HistoryDataService;
import com.zentavel.training.app.plugins.service.hw.LogFileServiceImpl;

import java.nio.charset.StandardCharsets;

/**
 * 按数据类型创建上传任务：每种手表数据经其 HistoryDataService 查询（查询项即上传类型，常态健康数据为
 * dailyHealthData 的三种类型）；logfile 上传 SDK 日志目录中最新文件的内容。未知类型抛出异常。
 */
public class LogicFactory {
    /**
     * A switch on a null uploadType throws NullPointerException before the default case is
     * reached.
     */
    public static IUpload createUploadService(AppUserVo appUserVo, Context context, String uploadType) {
        switch (uploadType) {
            case "commonHealth":
                // The only case where the names differ: upload type commonHealth, query item
                // dailyHealthData, plus three data types, so WatchDataUpload waits until all three
                // have finished before posting.
                return new WatchDataUpload(appUserVo, context, uploadType, "dailyHealthData", HistoryDataService::commonHealthQuery,
                        "fitness", "heartRate", "spo2");
            case "fitnessStatus":
                // No data types are passed, so the query carries no dataType list and a single
                // finishing page ends the wait.
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::activityStatusQuery);
            case "BodyTemperature":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::temperatureQuery);
            case "workoutData":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::workoutRecordQuery);
            case "chargeStatus":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::chargeQuery);
            case "wearStatus":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::wearQuery);
            case "batteryLevel":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::batteryQuery);
            case "exerciseStatus":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::exerciseQuery);
            case "bloodPressure":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::bloodPressQuery);
            case "ecgData":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::ecgQuery);
            case "sleepData":
                return new WatchDataUpload(appUserVo, context, uploadType, uploadType, HistoryDataService::sleepQuery);
            case "logfile":
                // Returned as a lambda because IUpload has a single method; the logs are read when
                // execute runs, not now.
                return () -> {
                    byte[] log = new LogFileServiceImpl().getLogsFiles(context);
                    // When getLogsFiles returns null nothing is posted; otherwise the bytes are
                    // decoded as UTF-8 and sent as one string under data.
                    if (log != null) {
                        // post only logs its errors, so this task ends normally even when the
                        // upload fails.
                        WatchDataUpload.post(appUserVo, uploadType, new String(log, StandardCharsets.UTF_8));
                    }
                };
            default:
                // Matching is case-sensitive, e.g. "bodyTemperature" or "WorkoutData" lands here.
                throw new IllegalArgumentException("未知的上传类型：" + uploadType);
        }
    }
}
