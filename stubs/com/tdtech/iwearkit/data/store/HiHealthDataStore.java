// Stand-in for the TD wear SDK (not served): the phone-side entry point to the TD watch (connection, readings, stored data, P2P); answers come from TdWatchSimulator.
package com.tdtech.iwearkit.data.store;

import android.content.Context;

import com.tdtech.iwear.HiHealthDataQuery;
import com.tdtech.iwear.TdHealthDataQuery;
import com.tdtech.iwear.listener.HiP2PListener;
import com.tdtech.iwear.listener.ResultCallback;

/** Every answer arrives later on the main looper, never before the call returns. */
public final class HiHealthDataStore {
    private HiHealthDataStore() {
    }

    public static void connectDevice(Context context, String deviceName, String identify, ResultCallback callback) {
        TdWatchSimulator.connect(identify, callback);
    }

    public static void disconnectDevice(Context context, String identify, ResultCallback callback) {
        TdWatchSimulator.disconnect(identify, callback);
    }

    /** Data: JSON array text of the paired watches. */
    public static void getDeviceList(Context context, ResultCallback callback) {
        TdWatchSimulator.deviceList(callback);
    }

    public static void startReadingHeartRate(Context context, HiRealTimeListener listener) {
        TdWatchSimulator.startHeartRate(listener);
    }

    public static void stopReadingHeartRate(Context context, HiRealTimeListener listener) {
        TdWatchSimulator.stopHeartRate(listener);
    }

    /** Sleep records in the window; age and gender must not be negative. */
    public static void execQueryCoreSleepResult(Context context, long startTime, long endTime, int age, int gender,
                                                ResultCallback callback) {
        if (age < 0 || gender < 0) {
            TdWatchSimulator.invalid(callback);
            return;
        }
        TdWatchSimulator.query(TdWatchSimulator.SLEEP, startTime, endTime, "no_sleep_data", null, callback);
    }

    /** Samples of query.getSampleType() in the window, as one JSON object {dataType, startTime, endTime, data}. */
    public static void execQuery(Context context, HiHealthDataQuery query, int timeout, ResultCallback callback) {
        String noData = query.getSampleType() == 5000 ? "no_stress_data" : "no_data";
        TdWatchSimulator.query(TdWatchSimulator.sample(query.getSampleType()), query.getStartTime(),
                query.getEndTime(), noData,
                String.valueOf(query.getSampleType()), callback);
    }

    public static void getBloodPressureData(Context context, long startTime, long endTime, ResultCallback callback) {
        TdWatchSimulator.query(TdWatchSimulator.BLOOD_PRESSURE, startTime, endTime, "no_data", null, callback);
    }

    public static void getWorkoutRecord(Context context, long startTime, long endTime, ResultCallback callback) {
        TdWatchSimulator.query(TdWatchSimulator.WORKOUT, startTime, endTime, "no_data", null, callback);
    }

    /** The flag (detailed data wanted) does not change the stand-in's answer. */
    public static void queryHistoryEcgData(Context context, long startTime, long endTime, boolean detail,
                                           ResultCallback callback) {
        TdWatchSimulator.query(TdWatchSimulator.ECG, startTime, endTime, "no_data", null, callback);
    }

    /** The TD extended query: body temperature records in the window. */
    public static void execTdQuery(Context context, TdHealthDataQuery query, ResultCallback callback) {
        TdWatchSimulator.query(TdWatchSimulator.TEMPERATURE, query.getStartTime(), query.getEndTime(), "no_data",
                null, callback);
    }

    /** json: {deviceId, destPkg, content}. */
    public static void sendP2PMsg(Context context, String json, ResultCallback callback) {
        TdWatchSimulator.send(json, callback);
    }

    /** json: {deviceId, destPkg}. */
    public static void subscribeP2PMsg(Context context, String json, HiP2PListener listener) {
        TdWatchSimulator.subscribe(json, listener);
    }

    public static void unSubscribeP2PMsg(Context context, String json, HiP2PListener listener) {
        TdWatchSimulator.unsubscribe(json, listener);
    }
}
