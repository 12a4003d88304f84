// Stand-in for the TD wear SDK (not served): the simulated TD watches behind HiHealthDataStore, with a control surface for the example host and tests.
package com.tdtech.iwearkit.data.store;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tdtech.iwear.listener.HiP2PListener;
import com.tdtech.iwear.listener.ResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * State of the watches paired with the TD app. Every SDK answer is computed from it and delivered
 * later on the main looper. Status codes: 0 ok, the ERR_* values otherwise; readings and data
 * queries carry the data code (0, or 100000 as some watches' TD service reports it, see setDataCode),
 * queries with one of the SDK's marker strings ("no_device_connect", "no_data", ...) when there is no data.
 */
public final class TdWatchSimulator {
    public static final int ERR_INVALID_PARAMETER = 2;
    public static final int ERR_NO_DEVICE = 3;
    public static final int ERR_NOT_ACTIVE = 4;
    public static final int ERR_BUSY = 5;
    public static final int ERR_NO_READING = 6;

    /** Record kinds for addRecord; sample(type) is the kind execQuery reads for a sample type. */
    public static final String SLEEP = "sleep";
    public static final String BLOOD_PRESSURE = "bloodPressure";
    public static final String WORKOUT = "workout";
    public static final String ECG = "ecg";
    public static final String TEMPERATURE = "temperature";

    public static String sample(int sampleType) {
        return "sample:" + sampleType;
    }

    private static final class Watch {
        final String name;
        final String mac;
        final String uuid;
        final String sn;
        final String softVersion;
        boolean inRange = true;
        boolean connected;
        final Map<String, List<Object[]>> records = new HashMap<>();
        final List<String> inbox = new ArrayList<>();

        Watch(String name, String mac, String sn, String softVersion) {
            this.name = name;
            this.mac = mac;
            this.uuid = UUID.nameUUIDFromBytes(mac.getBytes(StandardCharsets.UTF_8)).toString();
            this.sn = sn;
            this.softVersion = softVersion;
        }
    }

    private static final Map<String, Watch> WATCHES = new LinkedHashMap<>();
    private static final Map<String, List<HiP2PListener>> P2P = new HashMap<>();
    private static HiRealTimeListener heartRateListener;
    private static Watch heartRateWatch;
    private static int dataCode;

    private TdWatchSimulator() {
    }

    // ---- control surface (what a person or the watch does) ----

    /** A watch paired in the TD app, in range and not connected. */
    public static synchronized void addDevice(String name, String mac, String sn, String softVersion) {
        WATCHES.put(mac, new Watch(name, mac, sn, softVersion));
    }

    /** The success code the watch's TD service puts on readings and query answers: 0 or 100000. */
    public static synchronized void setDataCode(int code) {
        dataCode = code;
    }

    /** Moving a watch out of range drops its connection. */
    public static synchronized void setInRange(String mac, boolean inRange) {
        Watch w = WATCHES.get(mac);
        if (w != null) {
            w.inRange = inRange;
            if (!inRange) {
                drop(w);
            }
        }
    }

    public static synchronized boolean isConnected(String mac) {
        Watch w = WATCHES.get(mac);
        return w != null && w.connected;
    }

    /** Stores one record (JSON text) of a kind on the watch, at a time in the caller's unit. */
    public static synchronized void addRecord(String mac, String kind, long time, String json) {
        Watch w = WATCHES.get(mac);
        if (w == null) {
            throw new IllegalArgumentException("unknown watch " + mac);
        }
        List<Object[]> list = w.records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            w.records.put(kind, list);
        }
        list.add(new Object[]{time, json});
    }

    /**
     * The watch measures a heart rate (0: no pulse found, e.g. not worn, reported as ERR_NO_READING);
     * false when no reading session runs on a connected watch.
     */
    public static synchronized boolean emitHeartRate(int bpm) {
        final HiRealTimeListener l = heartRateListener;
        if (l == null || heartRateWatch == null || !heartRateWatch.connected) {
            return false;
        }
        JSONObject o = new JSONObject();
        o.put("heartRate", bpm);
        o.put("timestamp", System.currentTimeMillis() / 1000);
        final String text = o.toJSONString();
        final int code = bpm > 0 ? dataCode : ERR_NO_READING;
        post(() -> l.onChange(code, text));
        return true;
    }

    /**
     * The app fromPkg (on the watch or the phone) sends a message through the watch; it reaches every
     * phone listener subscribed on that watch, whatever its channel; returns how many.
     */
    public static synchronized int watchMessage(String mac, String fromPkg, int type, String data) {
        Watch w = WATCHES.get(mac);
        List<HiP2PListener> ls = new ArrayList<>();
        for (Map.Entry<String, List<HiP2PListener>> e : P2P.entrySet()) {
            if (e.getKey().startsWith(mac + "|")) {
                ls.addAll(e.getValue());
            }
        }
        if (w == null || !w.connected) {
            return 0;
        }
        JSONObject o = new JSONObject();
        o.put("type", type);
        o.put("from", fromPkg);
        o.put("data", data);
        final String text = o.toJSONString();
        for (final HiP2PListener l : ls) {
            post(() -> l.onNotifyMsg(0, text));
        }
        return ls.size();
    }

    /** The content texts the phone sent to this watch, oldest first. */
    public static synchronized List<String> receivedMessages(String mac) {
        Watch w = WATCHES.get(mac);
        return w == null ? new ArrayList<String>() : new ArrayList<>(w.inbox);
    }

    public static synchronized void reset() {
        WATCHES.clear();
        P2P.clear();
        heartRateListener = null;
        heartRateWatch = null;
        dataCode = 0;
    }

    // ---- SDK side, called by HiHealthDataStore ----

    static synchronized void connect(String identify, ResultCallback cb) {
        Watch w = find(identify);
        if (w == null) {
            answer(cb, ERR_NO_DEVICE, "device not found");
        } else if (!w.inRange) {
            answer(cb, ERR_NO_DEVICE, "device out of range");
        } else {
            w.connected = true;
            answer(cb, 0, "connected");
        }
    }

    static synchronized void disconnect(String identify, ResultCallback cb) {
        Watch w = find(identify);
        if (w == null) {
            answer(cb, ERR_NO_DEVICE, "device not found");
        } else if (!w.connected) {
            answer(cb, ERR_NOT_ACTIVE, "not connected");
        } else {
            drop(w);
            answer(cb, 0, "disconnected");
        }
    }

    static synchronized void deviceList(ResultCallback cb) {
        JSONArray arr = new JSONArray();
        for (Watch w : WATCHES.values()) {
            JSONObject o = new JSONObject();
            o.put("deviceName", w.name);
            o.put("deviceMac", w.mac);
            o.put("uuid", w.uuid);
            o.put("deviceSn", w.sn);
            o.put("softVersion", w.softVersion);
            o.put("deviceConnectState", w.connected ? 2 : 3);
            arr.add(o);
        }
        answer(cb, 0, arr.toJSONString());
    }

    static synchronized void startHeartRate(final HiRealTimeListener l) {
        Watch w = connected();
        int state = 0;
        if (w == null) {
            state = ERR_NO_DEVICE;
        } else if (heartRateListener != null) {
            state = ERR_BUSY;
        } else {
            heartRateListener = l;
            heartRateWatch = w;
        }
        final int s = state;
        post(() -> l.onResult(s));
    }

    static synchronized void stopHeartRate(final HiRealTimeListener l) {
        final int s = heartRateListener == null ? ERR_NOT_ACTIVE : 0;
        heartRateListener = null;
        heartRateWatch = null;
        post(() -> l.onResult(s));
    }

    /**
     * Records of a kind in [start, end] on the connected watch as a JSON array text, or wrapped as
     * {dataType, startTime, endTime, data} when dataType is given; a marker text when there are none.
     */
    static synchronized void query(String kind, long start, long end, String noData, String dataType,
                                   ResultCallback cb) {
        Watch w = connected();
        if (w == null) {
            answer(cb, dataCode, "no_device_connect");
            return;
        }
        if (start > end) {
            answer(cb, ERR_INVALID_PARAMETER, "invalid_parameter");
            return;
        }
        JSONArray arr = new JSONArray();
        List<Object[]> list = w.records.get(kind);
        if (list != null) {
            for (Object[] r : list) {
                long t = (Long) r[0];
                if (t >= start && t <= end) {
                    arr.add(JSON.parse((String) r[1]));
                }
            }
        }
        if (arr.isEmpty()) {
            answer(cb, dataCode, noData);
        } else if (dataType != null) {
            JSONObject o = new JSONObject();
            o.put("dataType", dataType);
            o.put("startTime", start);
            o.put("endTime", end);
            o.put("data", arr);
            answer(cb, dataCode, o.toJSONString());
        } else {
            answer(cb, dataCode, arr.toJSONString());
        }
    }

    static void invalid(ResultCallback cb) {
        answer(cb, ERR_INVALID_PARAMETER, "invalid_parameter");
    }

    static synchronized void subscribe(String json, final HiP2PListener l) {
        String[] key = channel(json);
        Watch w = key == null ? null : WATCHES.get(key[0]);
        if (key == null) {
            post(() -> l.onResult(ERR_INVALID_PARAMETER, "invalid_parameter"));
        } else if (w == null || !w.connected) {
            post(() -> l.onResult(ERR_NO_DEVICE, "no_device_connect"));
        } else {
            String k = key[0] + "|" + key[1];
            List<HiP2PListener> ls = P2P.get(k);
            if (ls == null) {
                ls = new ArrayList<>();
                P2P.put(k, ls);
            }
            ls.add(l);
            post(() -> l.onResult(0, "success"));
        }
    }

    /** Ends the app's subscription to the channel (every listener on it). */
    static synchronized void unsubscribe(String json, final HiP2PListener l) {
        String[] key = channel(json);
        if (key == null) {
            post(() -> l.onResult(ERR_INVALID_PARAMETER, "invalid_parameter"));
            return;
        }
        List<HiP2PListener> ls = P2P.remove(key[0] + "|" + key[1]);
        if (ls == null || ls.isEmpty()) {
            post(() -> l.onResult(ERR_NOT_ACTIVE, "not_subscribed"));
        } else {
            post(() -> l.onResult(0, "success"));
        }
    }

    static synchronized void send(String json, ResultCallback cb) {
        String[] key = channel(json);
        String content = key == null ? null : JSON.parseObject(json).getString("content");
        Watch w = key == null ? null : WATCHES.get(key[0]);
        if (content == null) {
            answer(cb, ERR_INVALID_PARAMETER, "invalid_parameter");
        } else if (w == null || !w.connected) {
            answer(cb, ERR_NO_DEVICE, "no_device_connect");
        } else {
            w.inbox.add(content);
            answer(cb, 0, "success");
        }
    }

    // ---- helpers ----

    private static String[] channel(String json) {
        JSONObject o;
        try {
            o = JSON.parseObject(json);
        } catch (RuntimeException e) {
            return null;
        }
        if (o == null || o.getString("deviceId") == null || o.getString("destPkg") == null) {
            return null;
        }
        return new String[]{o.getString("deviceId"), o.getString("destPkg")};
    }

    private static Watch find(String identify) {
        for (Watch w : WATCHES.values()) {
            if (w.mac.equals(identify) || w.uuid.equals(identify)) {
                return w;
            }
        }
        return null;
    }

    private static Watch connected() {
        for (Watch w : WATCHES.values()) {
            if (w.connected) {
                return w;
            }
        }
        return null;
    }

    private static void drop(Watch w) {
        w.connected = false;
        if (heartRateWatch == w) {
            heartRateListener = null;
            heartRateWatch = null;
        }
    }

    private static void answer(final ResultCallback cb, final int code, final Object data) {
        post(() -> cb.onResult(code, data));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
