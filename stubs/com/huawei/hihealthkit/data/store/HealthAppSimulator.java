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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every SDK answer is computed from this state and delivered later on the main looper. Result
 * codes: 0 ok, 1 not possible in the current state (no sport running, nothing registered),
 * 2 bad parameter, 101 repeated call. A sport session sums the stretches the person moves; when
 * it stops, a session of a recorded kind is stored as a workout of its sample type.
 */
public final class HealthAppSimulator {
    public static final int ERR_STATE = 1;
    public static final int ERR_PARAMETER = 2;
    public static final int ERR_REPEAT = 101;

    /** Session states, also put as "sportState" in the bundles. */
    public static final int SPORT_NONE = 0;
    public static final int SPORT_PAUSED = 1;
    public static final int SPORT_RUNNING = 2;

    /** data_source of the workouts recorded by sessions that an app started. */
    public static final int SOURCE_APP_SESSION = 1;

    private static final List<Integer> SPORT_TYPES = Arrays.asList(257, 258, 259, 264, 265, 273, 274, 279);
    /** Sport type to the sample type its workouts are stored under (the kinds this Health app records). */
    private static final Map<Integer, Integer> RECORDED = new HashMap<>();

    static {
        RECORDED.put(258, 30005);
        RECORDED.put(257, 30006);
        RECORDED.put(259, 30007);
    }

    private static final List<HiSportDataCallback> LISTENERS = new ArrayList<>();
    private static final List<Object[]> WORKOUTS = new ArrayList<>();
    private static int sportState = SPORT_NONE;
    private static int sportType;
    private static long sportStartTime;
    /** Sums of the running session: seconds, metres, steps, kcal, climb, descent, heart-rate sum, samples, altitude. */
    private static int seconds, distance, steps, calorie, creep, descent, heartSum, samples, altitude;

    private HealthAppSimulator() {
    }

    // ---- control surface ----

    /**
     * The person moves while the sport runs: a stretch of "seconds" covering "distance" metres and
     * "steps", burning "calorie" kcal, at "heartRate" bpm, ending at "altitude" metres, with "gps"
     * signal. The listeners get the live sample (state 2); false when no sport is running.
     */
    public static synchronized boolean move(Map<String, Integer> stretch) {
        if (sportState != SPORT_RUNNING) {
            return false;
        }
        int s = value(stretch, "seconds"), d = value(stretch, "distance"), st = value(stretch, "steps");
        int heartRate = value(stretch, "heartRate"), alt = value(stretch, "altitude");
        if (samples > 0) {
            creep += Math.max(0, alt - altitude);
            descent += Math.max(0, altitude - alt);
        }
        altitude = alt;
        seconds += s;
        distance += d;
        steps += st;
        calorie += value(stretch, "calorie");
        heartSum += heartRate;
        samples++;
        Bundle b = session(SPORT_RUNNING);
        b.putInt("heartRate", heartRate);
        b.putInt("altitude", alt);
        b.putInt("gps", value(stretch, "gps"));
        b.putInt("speed", s == 0 ? 0 : Math.round(d * 3.6f / s)); // km/h
        b.putInt("pace", d == 0 ? 0 : s * 1000 / d); // s per km
        b.putInt("stepRate", s == 0 ? 0 : st * 60 / s); // steps per minute
        b.putInt("distance", distance);
        b.putInt("duration", seconds);
        b.putInt("calorie", calorie);
        b.putInt("totalSteps", steps);
        b.putInt("totalCreep", creep);
        b.putInt("totalDescent", descent);
        notifyListeners(2, b);
        return true;
    }

    /** The sport type of the running or paused session, -1 when none. */
    public static synchronized int sportType() {
        return sportState == SPORT_NONE ? -1 : sportType;
    }

    public static synchronized void reset() {
        LISTENERS.clear();
        WORKOUTS.clear();
        sportState = SPORT_NONE;
    }

    // ---- SDK side, called by HiHealthDataStore ----

    static synchronized void register(final HiSportDataCallback cb) {
        final int code = LISTENERS.contains(cb) ? ERR_REPEAT : 0;
        if (code == 0) {
            LISTENERS.add(cb);
        }
        post(() -> cb.onResult(code));
    }

    /** Ends this app's registration (every callback it registered). */
    static synchronized void unregister(final HiSportDataCallback cb) {
        final int code = LISTENERS.isEmpty() ? ERR_STATE : 0;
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
            seconds = distance = steps = calorie = creep = descent = heartSum = samples = altitude = 0;
            answer(cb, 0, "success");
        }
    }

    /** Moves the session from state from to target and tells the listeners (event 1 paused, 3 resumed). */
    static synchronized void change(int from, int target, int event, ResultCallback cb) {
        if (sportState == SPORT_NONE) {
            answer(cb, ERR_STATE, "no sport running");
        } else if (sportState != from) {
            answer(cb, ERR_REPEAT, "sport already in that state");
        } else {
            sportState = target;
            answer(cb, 0, "success");
            notifyListeners(event, session(target));
        }
    }

    static synchronized void stop(ResultCallback cb) {
        if (sportState == SPORT_NONE) {
            answer(cb, ERR_STATE, "no sport running");
            return;
        }
        sportState = SPORT_NONE;
        Integer sampleType = RECORDED.get(sportType);
        if (sampleType != null) {
            Map<String, Object> w = new HashMap<>();
            w.put("total_time", seconds * 1000L);
            w.put("total_distance", distance);
            w.put("total_calories", calorie);
            w.put("average_pace", distance == 0 ? 0f : seconds * 1000f / distance);
            w.put("average_speed", seconds == 0 ? 0d : (double) distance / seconds);
            w.put("average_heart_rate", samples == 0 ? 0 : heartSum / samples);
            w.put("data_source", SOURCE_APP_SESSION);
            w.put("total_altitude", (float) creep);
            w.put("total_descent", (float) descent);
            w.put("step_distance", steps == 0 ? 0d : (double) distance / steps);
            w.put("average_step_rate", seconds == 0 ? 0 : steps * 60 / seconds);
            w.put("step", steps);
            WORKOUTS.add(new Object[]{sampleType, new HiHealthSetData(sportStartTime, w)});
        }
        answer(cb, 0, "success");
        notifyListeners(4, session(SPORT_NONE));
    }

    /** Detail: the records of the type started in the window, oldest first, or "no data" when there are none. */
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
        answer(cb, 0, list.isEmpty() ? "no data" : list);
    }

    private static int value(Map<String, Integer> m, String key) {
        Integer v = m.get(key);
        return v == null ? 0 : v;
    }

    private static Bundle session(int state) {
        Bundle b = new Bundle();
        b.putLong("sportStartTime", sportStartTime);
        b.putInt("sportState", state);
        b.putInt("sportType", sportType);
        return b;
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
