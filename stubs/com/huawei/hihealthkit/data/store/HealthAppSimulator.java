// Stand-in for HMS Health Kit (not served): the simulated Health app behind HiHealthDataStore (sport session, live samples, stored workouts), with a control surface for the example host and tests.
package com.huawei.hihealthkit.data.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.HiHealthDataQuery;
import com.huawei.hihealthkit.data.HiHealthSetData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Every SDK answer is computed from this state and delivered later on the main looper. Result
 * codes: 0 ok, 2 bad parameter, 101 repeated call, ERR_NO_SPORT when no sport session exists.
 */
public final class HealthAppSimulator {
    public static final int ERR_NO_SPORT = 1;
    public static final int ERR_PARAMETER = 2;
    public static final int ERR_REPEAT = 101;

    /** Session states, also put as "sportState" in live samples. */
    public static final int SPORT_NONE = 0;
    public static final int SPORT_PAUSED = 1;
    public static final int SPORT_RUNNING = 2;

    private static final List<Integer> SPORT_TYPES = Arrays.asList(257, 258, 259, 264, 265, 273, 274, 279);

    private static final List<HiSportDataCallback> LISTENERS = new ArrayList<>();
    private static final List<Object[]> WORKOUTS = new ArrayList<>();
    private static int sportState = SPORT_NONE;
    private static int sportType;
    private static long sportStartTime;

    private HealthAppSimulator() {
    }

    // ---- control surface ----

    /** A sample measured during the running session; false when no session is running. */
    public static synchronized boolean emitSample(Bundle values) {
        if (sportState != SPORT_RUNNING) {
            return false;
        }
        Bundle b = new Bundle(values);
        b.putLong("sportStartTime", sportStartTime);
        b.putInt("sportState", sportState);
        b.putInt("sportType", sportType);
        notifyListeners(2, b);
        return true;
    }

    /** Stores a workout record of a sample type (e.g. 30005) starting at startTime (epoch ms). */
    public static synchronized void addWorkout(int sampleType, long startTime, Map<String, Object> values) {
        WORKOUTS.add(new Object[]{sampleType, new HiHealthSetData(startTime, values)});
    }

    public static synchronized int getSportState() {
        return sportState;
    }

    public static synchronized int getSportType() {
        return sportState == SPORT_NONE ? -1 : sportType;
    }

    public static synchronized void reset() {
        LISTENERS.clear();
        WORKOUTS.clear();
        sportState = SPORT_NONE;
    }

    // ---- SDK side, called by HiHealthDataStore ----

    static synchronized void register(final HiSportDataCallback cb) {
        final int code;
        if (LISTENERS.contains(cb)) {
            code = ERR_REPEAT;
        } else {
            LISTENERS.add(cb);
            code = 0;
        }
        post(() -> cb.onResult(code));
    }

    /** Ends this app's registration (every callback it registered). */
    static synchronized void unregister(final HiSportDataCallback cb) {
        final int code = LISTENERS.isEmpty() ? ERR_NO_SPORT : 0;
        LISTENERS.clear();
        post(() -> cb.onResult(code));
    }

    static synchronized void start(int type, ResultCallback cb) {
        if (!SPORT_TYPES.contains(type)) {
            answer(cb, ERR_PARAMETER, "unknown sport type " + type);
        } else if (sportState != SPORT_NONE) {
            answer(cb, ERR_REPEAT, "a sport is already running");
        } else {
            sportState = SPORT_RUNNING;
            sportType = type;
            sportStartTime = System.currentTimeMillis();
            answer(cb, 0, "success");
        }
    }

    /** Moves the session from one of the allowed states to target and tells the listeners. */
    static synchronized void change(int from, int target, int event, ResultCallback cb) {
        if (sportState == SPORT_NONE) {
            answer(cb, ERR_NO_SPORT, "no sport running");
        } else if (sportState != from) {
            answer(cb, ERR_REPEAT, "sport already in that state");
        } else {
            sportState = target;
            Bundle b = new Bundle();
            b.putLong("sportStartTime", sportStartTime);
            b.putInt("sportState", target);
            b.putInt("sportType", sportType);
            notifyListeners(event, b);
            answer(cb, 0, "success");
        }
    }

    static synchronized void stop(ResultCallback cb) {
        if (sportState == SPORT_NONE) {
            answer(cb, ERR_NO_SPORT, "no sport running");
            return;
        }
        sportState = SPORT_NONE;
        Bundle b = new Bundle();
        b.putLong("sportStartTime", sportStartTime);
        b.putInt("sportState", SPORT_NONE);
        b.putInt("sportType", sportType);
        notifyListeners(4, b);
        answer(cb, 0, "success");
    }

    static synchronized void query(HiHealthDataQuery q, ResultCallback cb) {
        if (q == null || q.getStartTime() > q.getEndTime()) {
            answer(cb, ERR_PARAMETER, "invalid parameter");
            return;
        }
        List<HiHealthSetData> list = new ArrayList<>();
        for (Object[] w : WORKOUTS) {
            HiHealthSetData d = (HiHealthSetData) w[1];
            if ((Integer) w[0] == q.getSampleType()
                    && d.getStartTime() >= q.getStartTime() && d.getStartTime() <= q.getEndTime()) {
                list.add(d);
            }
        }
        list.sort((a, b) -> Long.compare(a.getStartTime(), b.getStartTime()));
        answer(cb, 0, list);
    }

    private static void notifyListeners(final int state, final Bundle b) {
        for (final HiSportDataCallback l : new ArrayList<>(LISTENERS)) {
            post(() -> l.onDataChanged(state, new Bundle(b)));
        }
    }

    private static void answer(final ResultCallback cb, final int code, final Object detail) {
        post(() -> cb.onResult(code, detail));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
