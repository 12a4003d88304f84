// Stand-in for HMS Health Kit (not served): the app's entry point to the Health app (sport session, live data, stored records); answers come from HealthAppSimulator.
package com.huawei.hihealthkit.data.store;

import android.content.Context;

import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.HiHealthDataQuery;

/** Every answer arrives later on the main looper, never before the call returns. */
public final class HiHealthDataStore {
    private HiHealthDataStore() {
    }

    public static void registerSportData(Context context, HiSportDataCallback callback) {
        HealthAppSimulator.register(callback);
    }

    public static void unregisterSportData(Context context, HiSportDataCallback callback) {
        HealthAppSimulator.unregister(callback);
    }

    public static void startSport(Context context, int sportType, ResultCallback callback) {
        HealthAppSimulator.start(sportType, callback);
    }

    public static void pauseSport(Context context, ResultCallback callback) {
        HealthAppSimulator.change(HealthAppSimulator.SPORT_RUNNING, HealthAppSimulator.SPORT_PAUSED, 1, callback);
    }

    public static void resumeSport(Context context, ResultCallback callback) {
        HealthAppSimulator.change(HealthAppSimulator.SPORT_PAUSED, HealthAppSimulator.SPORT_RUNNING, 3, callback);
    }

    public static void stopSport(Context context, ResultCallback callback) {
        HealthAppSimulator.stop(callback);
    }

    /** Detail on success: a List of HiHealthSetData, or a message when the window holds none. The timeout is not simulated. */
    public static void execQuery(Context context, HiHealthDataQuery query, int timeout, ResultCallback callback) {
        HealthAppSimulator.query(query, callback);
    }
}
