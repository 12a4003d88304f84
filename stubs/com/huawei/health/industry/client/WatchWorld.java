// Stand-in for the HW wear SDK client (not served): the one simulated world (watches, links, log) behind every client.
package com.huawei.health.industry.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.huawei.health.industry.client.callback.ServiceCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * State and behaviour of the simulated watches. The public methods serve the clients in the
 * subpackages; hosts and tests act on the world through {@link SimulatedWatches}.
 */
public final class WatchWorld {

    static final String ACTION = "com.huawei.health.industry.client.CONNECTION_STATE_CHANGED";
    static final int OK = 0;
    static final int NOT_SUBSCRIBED = 1;
    static final int NOT_PAIRED = 2;
    static final int NOT_CONNECTED = 3;
    static final int BAD_REQUEST = 4;
    static final int NOT_NEARBY = 5;
    static final int DATA = 8;
    static final int EVENT = 10;
    static final int SCAN_FOUND = 20;
    static final int SCAN_DONE = 22;
    static final int FEEDBACK = 24;
    static final int P2P = -1;
    static final String P2P_ITEM = "realtimeWorkoutData";
    static final int PAGE_SIZE = 10;

    static final class Pending {
        final int messageId;
        final ServiceCallback callback;

        Pending(int messageId, ServiceCallback callback) {
            this.messageId = messageId;
            this.callback = callback;
        }
    }

    static final class Watch {
        String name;
        String mac;
        String sn;
        String softwareVersion;
        String deviceId;
        boolean paired;
        boolean connected;
        int lastMessageId;
        final Map<String, JSONObject> settings = new HashMap<>();
        final Map<String, List<ServiceCallback>> subscribers = new HashMap<>();
        final Deque<Pending> pending = new ArrayDeque<>();
        final List<String> messages = new ArrayList<>();
        final Map<String, List<JSONObject>> records = new HashMap<>();
    }

    private static final Map<String, Watch> WATCHES = new LinkedHashMap<>();
    private static final Set<Context> LISTENERS = new LinkedHashSet<>();
    private static File logFile;

    private WatchWorld() {
    }

    // ---- connection client ----

    public static synchronized void scanDevice(String json, ServiceCallback cb) {
        log("scanDevice(" + json + ") -> " + SCAN_FOUND + " x " + WATCHES.size() + ", then " + SCAN_DONE);
        for (Watch w : WATCHES.values()) {
            JSONObject found = new JSONObject(true);
            found.put("deviceName", w.name);
            found.put("mac", w.mac);
            found.put("rssi", -40 - Math.floorMod(w.mac.hashCode(), 50));
            answer(cb, SCAN_FOUND, found.toJSONString());
        }
        answer(cb, SCAN_DONE, "scan finished: " + WATCHES.size() + " device(s) found");
    }

    public static synchronized void addDevice(String json, ServiceCallback cb) {
        String call = "addDevice(" + json + ")";
        JSONObject req = parse(json);
        String mac = req == null ? null : req.getString("mac");
        if (mac == null || mac.isEmpty()) {
            reply(call, cb, BAD_REQUEST, "mac is missing");
            return;
        }
        Watch w = WATCHES.get(key(mac));
        if (w == null) {
            reply(call, cb, NOT_NEARBY, "no watch nearby with mac " + mac);
            return;
        }
        if (w.deviceId == null) {
            w.deviceId = UUID.nameUUIDFromBytes(w.mac.getBytes(StandardCharsets.UTF_8)).toString();
        }
        w.paired = true;
        reply(call, cb, OK, "success");
        if (!w.connected) {
            w.connected = true;
            broadcast(w, "1");
            broadcast(w, "2");
        }
    }

    public static synchronized void connectDevice(String deviceId, ServiceCallback cb) {
        String call = "connectDevice(" + deviceId + ")";
        Watch w = paired(call, deviceId, cb);
        if (w == null) {
            return;
        }
        reply(call, cb, OK, "success");
        setConnected(w, true);
    }

    public static synchronized void disconnectDevice(String deviceId, ServiceCallback cb) {
        String call = "disconnectDevice(" + deviceId + ")";
        Watch w = paired(call, deviceId, cb);
        if (w == null) {
            return;
        }
        reply(call, cb, OK, "success");
        setConnected(w, false);
    }

    public static synchronized void deleteDevice(String deviceId, ServiceCallback cb) {
        String call = "deleteDevice(" + deviceId + ")";
        Watch w = paired(call, deviceId, cb);
        if (w == null) {
            return;
        }
        w.paired = false;
        w.subscribers.clear();
        reply(call, cb, OK, "success");
        setConnected(w, false);
    }

    /** Sets the watch's link and tells the listeners when it changes: 2 connected, 3 disconnected. */
    private static void setConnected(Watch w, boolean connected) {
        if (w.connected != connected) {
            w.connected = connected;
            broadcast(w, connected ? "2" : "3");
        }
    }

    public static synchronized void getDeviceList(ServiceCallback cb) {
        JSONArray list = new JSONArray();
        for (Watch w : WATCHES.values()) {
            if (w.paired) {
                JSONObject d = new JSONObject(true);
                d.put("deviceId", w.deviceId);
                d.put("deviceName", w.name);
                d.put("mac", w.mac);
                d.put("SN", w.sn);
                d.put("softwareVersion", w.softwareVersion);
                d.put("connectionStatus", w.connected ? 2 : 3);
                list.add(d);
            }
        }
        reply("getDeviceList()", cb, OK, list.toJSONString());
    }

    public static synchronized void registerConnectionStatusListener(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LISTENERS.add(app);
        log("registerConnectionStatusListener() -> " + OK);
    }

    // ---- device manage client ----

    public static synchronized void query(String deviceId, String json, ServiceCallback cb) {
        String call = "query(" + deviceId + ", " + json + ")";
        Watch w = linked(call, deviceId, cb);
        if (w == null) {
            return;
        }
        JSONObject req = parse(json);
        if (req != null && isHistory(req)) {
            history(call, w, req, cb);
            return;
        }
        String key = itemKey(req);
        if (key == null) {
            reply(call, cb, BAD_REQUEST, "item is missing");
            return;
        }
        reply(call, cb, OK, stored(w, key, req.getString(key)).toJSONString());
    }

    public static synchronized void set(String deviceId, String json, ServiceCallback cb) {
        String call = "set(" + deviceId + ", " + json + ")";
        Watch w = linked(call, deviceId, cb);
        if (w == null) {
            return;
        }
        JSONObject req = parse(json);
        String key = itemKey(req);
        if (key == null) {
            reply(call, cb, BAD_REQUEST, "item is missing");
            return;
        }
        String item = req.getString(key);
        JSONObject fields = w.settings.get(item);
        if (fields == null) {
            fields = new JSONObject(true);
            w.settings.put(item, fields);
        }
        for (Map.Entry<String, Object> e : req.entrySet()) {
            if (!e.getKey().equals(key)) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        reply(call, cb, OK, stored(w, key, item).toJSONString());
    }

    public static synchronized void send(String deviceId, String json, ServiceCallback cb) {
        String call = "send(" + deviceId + ", " + json + ")";
        Watch w = linked(call, deviceId, cb);
        if (w == null) {
            return;
        }
        JSONObject req = parse(json);
        if (req == null) {
            reply(call, cb, BAD_REQUEST, "message is not a JSON object");
            return;
        }
        JSONObject kept = new JSONObject(true);
        kept.putAll(req);
        kept.put("messageId", ++w.lastMessageId);
        w.messages.add(kept.toJSONString());
        w.pending.push(new Pending(w.lastMessageId, cb));
        reply(call, cb, OK, kept.toJSONString());
    }

    public static synchronized void factoryReset(String deviceId, String json, ServiceCallback cb) {
        String call = "factoryReset(" + deviceId + ", " + json + ")";
        Watch w = linked(call, deviceId, cb);
        if (w == null) {
            return;
        }
        w.settings.clear();
        w.subscribers.clear();
        w.pending.clear();
        w.messages.clear();
        w.records.clear();
        w.paired = false;
        w.connected = false;
        reply(call, cb, OK, "success");
        broadcast(w, "3");
    }

    public static synchronized void subscribe(String deviceId, String json, ServiceCallback cb) {
        String call = "subscribe(" + deviceId + ", " + json + ")";
        Watch w = linked(call, deviceId, cb);
        if (w == null) {
            return;
        }
        JSONObject req = parse(json);
        String item = req == null ? null : req.getString("item");
        if (item == null || item.isEmpty() || cb == null) {
            reply(call, cb, BAD_REQUEST, "item is missing");
            return;
        }
        List<ServiceCallback> subs = w.subscribers.get(item);
        if (subs == null) {
            subs = new ArrayList<>();
            w.subscribers.put(item, subs);
        }
        if (!subs.contains(cb)) {
            subs.add(cb);
        }
        reply(call, cb, OK, ack(item, true));
    }

    public static synchronized void unSubscribe(String deviceId, String json, ServiceCallback cb) {
        String call = "unSubscribe(" + deviceId + ", " + json + ")";
        Watch w = paired(call, deviceId, cb);
        if (w == null) {
            return;
        }
        JSONObject req = parse(json);
        String item = req == null ? null : req.getString("item");
        List<ServiceCallback> subs = item == null ? null : w.subscribers.get(item);
        if (subs == null || !subs.remove(cb)) {
            reply(call, cb, NOT_SUBSCRIBED, "not subscribed to " + item);
            return;
        }
        reply(call, cb, OK, ack(item, false));
    }

    // ---- service client ----

    public static synchronized void setCertPath(String certPath, ServiceCallback cb) {
        String call = "setCertPath(" + certPath + ")";
        if (certPath == null || certPath.trim().isEmpty()) {
            reply(call, cb, BAD_REQUEST, "cert path is empty");
            return;
        }
        reply(call, cb, OK, "cert path set: " + certPath);
    }

    public static synchronized void setLogSwitch(Context context, boolean enable, ServiceCallback cb) {
        if (enable) {
            logFile = new File(context.getFilesDir(),
                    "logs/" + context.getPackageName() + "_PhoneService/industry_wear.log");
            reply("setLogSwitch(true)", cb, OK, "log on: " + logFile.getAbsolutePath());
        } else {
            reply("setLogSwitch(false)", cb, OK, "log off");
            logFile = null;
        }
    }

    // ---- what a person or the watch does (through SimulatedWatches) ----

    static synchronized void place(String name, String mac, String sn, String softwareVersion) {
        if (mac == null || mac.isEmpty()) {
            throw new IllegalArgumentException("mac is required");
        }
        Watch w = WATCHES.get(key(mac));
        if (w == null) {
            w = new Watch();
            WATCHES.put(key(mac), w);
        }
        w.name = name;
        w.mac = mac;
        w.sn = sn;
        w.softwareVersion = softwareVersion;
    }

    static synchronized boolean answerMessage(String mac, int feedback) {
        Watch w = placed(mac);
        if (!w.connected || w.pending.isEmpty()) {
            return false;
        }
        Pending p = w.pending.pop();
        JSONObject out = new JSONObject(true);
        out.put("messageId", p.messageId);
        out.put("feedback", feedback);
        answer(p.callback, FEEDBACK, out.toJSONString());
        return true;
    }

    static synchronized int raiseEvent(String mac, String item, String fieldsJson) {
        JSONObject fields = parse(fieldsJson);
        if (fields == null) {
            throw new IllegalArgumentException("fields must be a JSON object");
        }
        return deliver(placed(mac), item, item.endsWith("Event") ? EVENT : DATA, fields.toJSONString());
    }

    static synchronized int sendP2P(String mac, int type, String from, String data) {
        JSONObject out = new JSONObject(true);
        out.put("type", type);
        out.put("from", from);
        out.put("data", data);
        return deliver(placed(mac), P2P_ITEM, P2P, out.toJSONString());
    }

    static synchronized int giveRecords(String mac, String dataType, String recordsJson) {
        Object parsed = JSON.parse(recordsJson, Feature.OrderedField);
        List<Object> given = parsed instanceof JSONArray ? (JSONArray) parsed : Collections.singletonList(parsed);
        Watch w = placed(mac);
        List<JSONObject> kept = w.records.get(dataType);
        if (kept == null) {
            kept = new ArrayList<>();
            w.records.put(dataType, kept);
        }
        for (Object r : given) {
            if (!(r instanceof JSONObject)) {
                throw new IllegalArgumentException("each record must be a JSON object");
            }
            kept.add((JSONObject) r);
        }
        return kept.size();
    }

    static synchronized List<String> messages(String mac) {
        return new ArrayList<>(placed(mac).messages);
    }

    static synchronized void reset() {
        WATCHES.clear();
        LISTENERS.clear();
        logFile = null;
    }

    // ---- helpers ----

    private static void history(String call, Watch w, JSONObject req, ServiceCallback cb) {
        JSONObject value = req.get("value") instanceof JSONObject ? (JSONObject) req.get("value") : new JSONObject();
        String item = req.getString("item");
        Object asked = value.containsKey("dataType") ? value.get("dataType") : req.get("dataType");
        Set<String> types = new LinkedHashSet<>();
        if (asked instanceof Collection) {
            for (Object t : (Collection<?>) asked) {
                if (t != null) {
                    types.add(String.valueOf(t));
                }
            }
        } else if (asked != null) {
            types.add(String.valueOf(asked));
        } else if (item != null) {
            types.add(item);
        }
        if (types.isEmpty()) {
            reply(call, cb, BAD_REQUEST, "dataType is empty");
            return;
        }
        long start;
        long end;
        try {
            start = time(value, req, "startTime", 0L);
            end = time(value, req, "endTime", Long.MAX_VALUE);
        } catch (RuntimeException e) {
            reply(call, cb, BAD_REQUEST, "startTime and endTime must be epoch seconds");
            return;
        }
        if (start > end) {
            reply(call, cb, BAD_REQUEST, "startTime is after endTime");
            return;
        }
        List<String> answers = new ArrayList<>();
        for (String type : types) {
            List<JSONObject> hits = new ArrayList<>();
            List<JSONObject> all = w.records.get(type);
            for (JSONObject r : all == null ? Collections.<JSONObject>emptyList() : all) {
                Long t = recordTime(r);
                if (t == null || (t >= start && t <= end)) {
                    hits.add(r);
                }
            }
            int pages = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            for (int p = 0; p < pages; p++) {
                JSONObject out = new JSONObject(true);
                if (item != null) {
                    out.put("item", item);
                }
                out.put("dataType", type);
                out.put("data", new JSONArray(new ArrayList<Object>(
                        hits.subList(p * PAGE_SIZE, Math.min(hits.size(), (p + 1) * PAGE_SIZE)))));
                out.put("isFinish", p == pages - 1);
                answers.add(out.toJSONString());
            }
        }
        log(call + " -> " + OK + ", " + answers.size() + " response(s)");
        for (String a : answers) {
            answer(cb, OK, a);
        }
    }

    private static boolean isHistory(JSONObject req) {
        Object value = req.get("value");
        return hasRange(req) || (value instanceof JSONObject && hasRange((JSONObject) value));
    }

    private static boolean hasRange(JSONObject o) {
        return o.containsKey("dataType") || o.containsKey("startTime") || o.containsKey("endTime");
    }

    private static long time(JSONObject value, JSONObject req, String key, long fallback) {
        Long t = value.containsKey(key) ? value.getLong(key) : req.getLong(key);
        return t == null ? fallback : t;
    }

    private static Long recordTime(JSONObject r) {
        for (String k : new String[]{"startTime", "time", "timeStamp", "timestamp"}) {
            if (r.get(k) instanceof Number) {
                return ((Number) r.get(k)).longValue();
            }
        }
        return null;
    }

    private static int deliver(Watch w, String item, int code, String text) {
        List<ServiceCallback> subs = w.subscribers.get(item);
        if (!w.connected || subs == null) {
            return 0;
        }
        for (ServiceCallback cb : subs) {
            answer(cb, code, text);
        }
        return subs.size();
    }

    private static JSONObject stored(Watch w, String key, String item) {
        JSONObject out = new JSONObject(true);
        out.put(key, item);
        JSONObject fields = w.settings.get(item);
        if (fields != null) {
            out.putAll(fields);
        }
        return out;
    }

    private static String ack(String item, boolean subscribed) {
        JSONObject out = new JSONObject(true);
        out.put("item", item);
        out.put("subscribed", subscribed);
        return out.toJSONString();
    }

    /** The name under which a request names its item: "item", else "settingKey". */
    private static String itemKey(JSONObject req) {
        if (req == null) {
            return null;
        }
        for (String k : new String[]{"item", "settingKey"}) {
            String v = req.getString(k);
            if (v != null && !v.isEmpty()) {
                return k;
            }
        }
        return null;
    }

    private static Watch paired(String call, String deviceId, ServiceCallback cb) {
        for (Watch w : WATCHES.values()) {
            if (w.paired && w.deviceId.equals(deviceId)) {
                return w;
            }
        }
        reply(call, cb, NOT_PAIRED, "device not paired: " + deviceId);
        return null;
    }

    private static Watch linked(String call, String deviceId, ServiceCallback cb) {
        Watch w = paired(call, deviceId, cb);
        if (w != null && !w.connected) {
            reply(call, cb, NOT_CONNECTED, "device not connected: " + deviceId);
            return null;
        }
        return w;
    }

    private static Watch placed(String mac) {
        Watch w = mac == null ? null : WATCHES.get(key(mac));
        if (w == null) {
            throw new IllegalArgumentException("no watch placed with mac " + mac);
        }
        return w;
    }

    private static String key(String mac) {
        return mac.trim().toUpperCase(Locale.ROOT);
    }

    private static JSONObject parse(String json) {
        try {
            Object o = json == null ? null : JSON.parse(json, Feature.OrderedField);
            return o instanceof JSONObject ? (JSONObject) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void broadcast(Watch w, String status) {
        for (Context ctx : LISTENERS) {
            Intent intent = new Intent(ACTION);
            intent.putExtra("deviceId", w.deviceId);
            intent.putExtra("deviceName", w.name);
            intent.putExtra("mac", w.mac);
            intent.putExtra("connectionStatus", status);
            new Handler(Looper.getMainLooper())
                    .post(() -> LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent));
        }
    }

    private static void reply(String call, ServiceCallback cb, int code, String text) {
        log(call + " -> " + code + " " + text);
        answer(cb, code, text);
    }

    private static void answer(ServiceCallback cb, int code, String text) {
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onResult(code, text));
        }
    }

    private static void log(String line) {
        if (logFile == null) {
            return;
        }
        File dir = logFile.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        Charset cs = Charset.isSupported("GBK") ? Charset.forName("GBK") : StandardCharsets.UTF_8;
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(logFile, true), cs)) {
            out.write(stamp + " IndustryWear " + line.replace('\r', ' ').replace('\n', ' ') + "\n");
        } catch (IOException ignored) {
            // logging never breaks an SDK call
        }
    }
}
