/*
 * Drives FitnessManager and its helpers through the WearLinkOperator link under Robolectric.
 * Setters must send their TLV frames and answer the callback only after the device replies. They
 * must also reject bad input with a code before sending anything, and event and sync replies must
 * reach the saved callbacks. Each test starts with wear-1 connected and its connection work
 * drained. Codes and result strings are collected in order, so tests compare whole lists. The
 * daily-health sync tests run SyncThread on its own thread and poll the link with awaitSent until
 * the next request appears.
 */
package com.huawei.health.industry.service.manager.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteCallbackList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.entity.HeartRateZone;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthCache;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthSyncCacheMgr;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.hwcommonmodel.datatypes.TlvFather;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwcommonmodel.utils.TlvUtils;
import com.huawei.unitedevice.entity.UniteDevice;
import com.zentavel.training.app.example.ServiceSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FitnessManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Six ascending zone limits; setHeartRateInterval refuses a list that is not ascending.
     */
    private static final int[] ZONES = {100, 120, 140, 160, 180, 190};
    /** The asked daily-health window: 2023-11-14 22:13 UTC, one hour. */
    private static final long START = 1700000000L;
    private static final long END = START + 3600L;
    private final WearLinkOperator link = WearLinkOperator.getInstance();
    private final FitnessManager fitness = FitnessManager.InstanceHolder.INSTANCE;
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Shared by every call in a test, so codes and results hold the answers from all of them in
     * arrival order.
     */
    private final IServiceCallback callback = new IServiceCallback.Stub() {
        @Override
        public void onResult(int code, String result) {
            codes.add(code);
            results.add(result);
        }
    };
    private UniteDevice device;

    @Before
    public void start() {
        ServiceSide.start();
        // The device object is kept so a test can change its capabilities.
        device = link.connectDevice("Watch GT", MAC, "wear-1");
        // Drains the connection's queued work so its frames and answers are finished before a test
        // counts anything.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sentSince(int before) {
        // Frames sent after the given count, that is, by the code under test.
        List<String> sent = link.received(MAC);
        return sent.subList(before, sent.size());
    }

    /** Calls every setter for the device with valid values. */
    private void setAll(String deviceId) throws Exception {
        fitness.setBloodOxygenSwitch(deviceId, 1, callback);
        fitness.setBloodOxygenAlarm(deviceId, 1, 85, callback);
        fitness.setHeartRateInterval(deviceId, new HeartRateZone(ZONES, 200, 60, 0, 1, 190), callback);
        fitness.setStaticMinHeartRateAlarm(deviceId, 1, 45, callback);
        fitness.setStaticMaxHeartRateAlarm(deviceId, 1, 120, callback);
        fitness.setContinueMeasureHeartRate(deviceId, 1, callback);
        fitness.setRealTimeMeasureHeartRate(deviceId, 0, callback);
        fitness.setTruSleepSwitch(deviceId, 1, callback);
        fitness.setSedentaryReminder(deviceId, 1, callback);
    }

    @Test
    public void settersSendTheirTlvAndTheDeviceReplyAnswersEach() throws Exception {
        int before = link.received(MAC).size();
        setAll("wear-1");
        // Nine frames in call order. Thresholds appear as one hex byte: 85 as 55, 45 as 2D and 120
        // as 78. The real-time switch value 0 appears as 00.
        assertEquals(List.of("0724010101", "0725010101020155",
            "071381210801010901BE02016403017804018C0501A00601B40701BE0B01C80A01000C013C",
            "072201010102012D", "071D010101020178", "0717010101", "071C010100", "0716010101",
            "0707811102010103013C040208000502160006017F"), sentSince(before));
        // No answer yet: each callback waits for the device reply, which arrives when the looper
        // runs.
        assertTrue(codes.isEmpty());
        idle();
        // Code 0 for all nine, and every answered callback has been removed from the map.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0), codes);
        assertTrue(fitness.callbacks.isEmpty());
    }

    @Test
    public void deviceErrorCodeAnswersInnerError() throws Exception {
        fitness.setTruSleepSwitch("wear-1", 1, callback);
        // A nonzero value in tag 7F of the reply to command 22 (0x16) becomes code 6.
        link.report(MAC, "07167F0400000001");
        assertEquals(List.of(6), codes);
    }

    @Test
    public void thresholdOutOfRangeAnswersParaErrAndSendsNothing() throws Exception {
        int before = link.received(MAC).size();
        // Values just outside 40 to 50, 100 to 150 and 75 to 90 are refused, as is a zone list
        // that is not ascending; each call returns false with code 4.
        assertFalse(fitness.setStaticMinHeartRateAlarm("wear-1", 1, 39, callback));
        assertFalse(fitness.setStaticMinHeartRateAlarm("wear-1", 1, 51, callback));
        assertFalse(fitness.setStaticMaxHeartRateAlarm("wear-1", 1, 99, callback));
        assertFalse(fitness.setStaticMaxHeartRateAlarm("wear-1", 1, 151, callback));
        assertFalse(fitness.setBloodOxygenAlarm("wear-1", 1, 74, callback));
        assertFalse(fitness.setBloodOxygenAlarm("wear-1", 1, 91, callback));
        assertFalse(fitness.setHeartRateInterval("wear-1",
            new HeartRateZone(new int[]{100, 90, 140, 160, 180, 190}, 200, 60, 0, 1, 190), callback));
        assertEquals(List.of(4, 4, 4, 4, 4, 4, 4), codes);
        // Refused calls send nothing.
        assertTrue(sentSince(before).isEmpty());
        // switched off, the threshold is not checked and not sent
        assertTrue(fitness.setStaticMinHeartRateAlarm("wear-1", 0, 10, callback));
        // Only the switch byte 00 goes out.
        assertEquals(List.of("0722010100"), sentSince(before));
    }

    @Test
    public void unknownDeviceAnswersDeviceDisconnected() throws Exception {
        int before = link.received(MAC).size();
        setAll("wear-9");
        // An id with no connected device answers code 3 for every setter and sends nothing.
        assertEquals(List.of(3, 3, 3, 3, 3, 3, 3, 3, 3), codes);
        assertTrue(sentSince(before).isEmpty());
    }

    @Test
    public void heartRateZoneFollowsTheDeviceCapabilitiesWithEveryTagInsideTheZone() throws Exception {
        HeartRateZone zone = new HeartRateZone(ZONES, 200, 60, 1, 1, 190);
        // With HRR support set, the frame becomes command 0x21 and its container is 0x30 bytes
        // long.
        device.getCapability().getCompatibleCapacity().supportHrrHeartRate = true;
        fitness.setHeartRateInterval("wear-1", zone, callback);
        String sent = link.received(MAC).get(link.received(MAC).size() - 1);
        assertTrue(sent.startsWith("07218130") && sent.endsWith("0D01640E01780F018C1001A01101B4"));
        // Parsing after the header finds no top-level TLVs and one container holding all 16, so
        // every tag sits inside it.
        TlvFather whole = new TlvUtils().builderTlvList(sent.substring(4));
        assertTrue(whole.getTlvList().isEmpty());
        assertEquals(16, whole.getTlvFatherList().get(0).getTlvList().size());
        // Capability 54 sends the same container over the p2p text path instead of a service 7
        // frame.
        device.getCapability().capabilities.add(54);
        fitness.setHeartRateInterval("wear-1", zone, callback);
        assertTrue(link.received(MAC).get(link.received(MAC).size() - 1).startsWith("p2p hw.watch.health.p2p 8130"));
        idle();
        // Both sends are answered with 0 once the looper runs.
        assertEquals(List.of(0, 0), codes);
    }

    private static String tlv(int tag, String value) {
        // Tag, the value's byte count, then the value, all in hex.
        return HEXUtils.intToHex(tag) + HEXUtils.intToHex(value.length() / 2) + value;
    }

    private void subscribe(Map<CallbackIndex, Map<String, String>> eventParams,
            Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks, CallbackIndex index,
            Map<String, String> params) {
        // Registers params and callback under the index in the given manager's maps, as a
        // subscription would.
        eventParams.put(index, params);
        TlvUtils2.saveCallback(callbacks, index, callback);
    }

    @Test
    public void configResultsAnswerTheSavedCallbacks() {
        for (int command : new int[]{7, 9, 19, 22, 23, 28, 29, 33, 34, 36, 37}) {
            TlvUtils2.saveCallback(fitness.callbacks, new CallbackIndex("wear-1", command), callback);
            // 07 plus the command id in hex, then tag 7F holding four zero bytes, which answers
            // code 0.
            link.report(MAC, "07" + HEXUtils.intToHex(command) + "7F0400000000");
        }
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), codes);
    }

    @Test
    public void activeReminderAnswersItsSettingsOrInnerError() {
        TlvUtils2.saveCallback(fitness.callbacks, new CallbackIndex("wear-1", 6), callback);
        // Switch 1 and interval 0x3C, which is 60, inside container 0x81 answer code 0 with that
        // JSON.
        link.report(MAC, "0706" + tlv(0x81, tlv(2, "01") + tlv(3, "3C")));
        // Saved again because answering removes the callback.
        TlvUtils2.saveCallback(fitness.callbacks, new CallbackIndex("wear-1", 6), callback);
        // Without tag 2 the reply answers code 6.
        link.report(MAC, "0706" + tlv(0x81, tlv(3, "3C")));
        assertEquals(List.of(0, 6), codes);
        assertEquals("{\"sedentaryReminderSwitch\":1,\"reminderInterval\":60}", results.get(0));
    }

    @Test
    public void dailyHealthEventReachesTheDevicesSubscribersInDuty() {
        subscribe(fitness.eventParams, fitness.callbacks, new CallbackIndex("wear-1", 15), Map.of());
        subscribe(fitness.eventParams, fitness.callbacks, new CallbackIndex("wear-1", 16), Map.of("endTime", "1"));
        subscribe(fitness.eventParams, fitness.callbacks, new CallbackIndex("wear-2", 15), Map.of());
        // Event type 02 from wear-1: of the three subscriptions exactly one is answered, with code
        // 10; the wear-2 entry belongs to another device.
        link.report(MAC, "070F" + tlv(1, "02"));
        assertEquals(List.of(10), codes);
    }

    @Test
    public void workoutEventQueriesTheLastMinuteAndReportsNewRecords() {
        CallbackIndex index = new CallbackIndex("wear-1", 1);
        WorkoutServiceMgr workouts = WorkoutServiceMgr.getInstance();
        DictionaryServiceMgr dictionary = DictionaryServiceMgr.getInstance();
        subscribe(workouts.eventParams, workouts.callbacks, index, Map.of());
        subscribe(dictionary.eventParams, dictionary.callbacks, index, Map.of());
        int before = link.received(MAC).size();
        // Event type 08 makes the managers query the device for workouts and for dictionary data.
        link.report(MAC, "070F" + tlv(1, "08"));
        List<String> sent = sentSince(before);
        assertEquals(2, sent.size());
        // A workout query on service 0x17 command 07 and a dictionary query on 0x23 01 for data
        // type 0x2712, which is 10002. Both carry a 0x81 container that starts with a four-byte
        // time.
        assertTrue(sent.get(0).startsWith("1707810C0104") && sent.get(1).startsWith("2301010400002712810C0104"));
        // Chars 12 to 20 hold the four-byte start time, which must be one minute before now,
        // within 5 s.
        long from = Long.parseLong(sent.get(0).substring(12, 20), 16);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000L - 60L - from) < 5);
        // Each reply reaches its own subscriber as code 10: the workout record as a list, and the
        // dictionary record with device id and data type.
        link.report(MAC, "1707" + tlv(0x81, tlv(1, "2A")));
        link.report(MAC, "2301" + tlv(0x81, tlv(2, "78")));
        assertEquals(List.of(10, 10), codes);
        assertEquals("[{\"1\":42}]", results.get(0));
        assertEquals("{\"deviceId\":\"wear-1\",\"dataType\":10002,\"records\":[{\"2\":120}]}", results.get(1));
        // Running the looper brings no further answer.
        idle();
        assertEquals(2, codes.size());
    }

    private void startSync() {
        // One window from START to END for wear-1; the sync reads it from the cache manager and
        // removes it when done.
        DailyHealthCache cache = new DailyHealthCache(List.of(new long[]{START, END}));
        DailyHealthSyncCacheMgr.Holder.INSTANCE.cacheMap.put("wear-1", cache);
        SyncThread syncThread = new SyncThread("wear-1", callback);
        FitnessMgrHelper.getInstance().syncThreads.put("wear-1", syncThread);
        // Runs on its own thread, which is why the tests poll with awaitSent.
        syncThread.start();
    }

    /** Waits until the device's last command starts with the prefix (the sync thread sends them). */
    private void awaitSent(String prefix) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about 5 s, checking only the latest frame.
        for (int i = 0; i < 100; i++) {
            List<String> sent = link.received(MAC);
            if (sent.get(sent.size() - 1).startsWith(prefix)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no command " + prefix + " in " + link.received(MAC));
    }

    /** A sample point: minute offset, intensity 2, bitmap C201 (steps, heart rate, SpO2): 100 steps, 72, 98 %. */
    private static String point(int minute) {
        // A point's time is its frame's base time plus the minute offset, so point(1) in a frame
        // based at START lands at START + 60.
        return tlv(0x83, tlv(5, HEXUtils.intToHex(minute)) + tlv(9, "02") + tlv(6, "C20100644862"));
    }

    private static List<Long> times(JSONObject samples, String type) {
        JSONArray points = samples.getJSONArray(type);
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Only startTime is read, so the test checks which times survive per type and in what
            // order.
            times.add(points.getJSONObject(i).getLong("startTime"));
        }
        return times;
    }

    @Test
    public void sampleSyncKeepsPointsInTheWindowIgnoresRepeatsThenTakesTheIntensiveFrames() throws Exception {
        startSync();
        // Two sample frames are announced, so the thread asks for frame 0 and then frame 1 before
        // any data comes back.
        link.report(MAC, "070A" + tlv(0x81, tlv(2, "02")));
        awaitSent("070B01020001");
        assertEquals("070B01020000", link.received(MAC).get(link.received(MAC).size() - 2));
        // Frame 0 is based one minute before the window. Its points fall at START - 60, START and
        // START + 60, and the first of these is dropped.
        String first = "070B" + tlv(0x81, tlv(2, "00") + tlv(3, HEXUtils.int2Uint32Hex(START - 60L)) + point(0)
            + point(1) + point(2));
        link.report(MAC, first);
        // Sending the same frame twice must not duplicate its points.
        link.report(MAC, first);
        // Frame 1, based at END, gives END and END + 60. Only END is inside the window, so three
        // times remain per type.
        link.report(MAC, "070B" + tlv(0x81, tlv(2, "01") + tlv(3, HEXUtils.int2Uint32Hex(END)) + point(0) + point(1)));
        // After the sample frames, the thread asks for intensive data from START.
        awaitSent("071F0104" + HEXUtils.int2Uint32Hex(START));
        // One intensive frame is announced, so frame 0 is requested; the callback still has no
        // answer.
        link.report(MAC, "071F" + tlv(1, "01"));
        awaitSent("072001020000");
        assertTrue(codes.isEmpty());
        // The intensive frame based at START yields intensity points at START and START + 60, and
        // the single result with code 0 is then delivered.
        link.report(MAC, "0720" + tlv(2, "00") + tlv(3, HEXUtils.int2Uint32Hex(START)) + tlv(4, "0305"));
        assertEquals(List.of(0), codes);
        JSONObject samples = JSON.parseObject(results.get(0));
        for (String type : List.of("fitness", "heartRate", "spo2")) {
            assertEquals(List.of(START, START + 60L, END), times(samples, type));
        }
        assertEquals(100, samples.getJSONArray("fitness").getJSONObject(0).getIntValue("step"));
        assertEquals(72, samples.getJSONArray("heartRate").getJSONObject(0).getIntValue("heartRate"));
        assertEquals(98, samples.getJSONArray("spo2").getJSONObject(0).getIntValue("spo2"));
        assertEquals(List.of(START, START + 60L), times(samples, "intensity"));
        // Finishing the sync removes the window from the cache.
        assertTrue(DailyHealthSyncCacheMgr.Holder.INSTANCE.cacheMap.isEmpty());
    }

    @Test
    public void statusSyncKeepsPeriodsWithADuration() throws Exception {
        startSync();
        // One status frame is announced, so frame 0 is requested.
        link.report(MAC, "070C" + tlv(0x81, tlv(2, "01")));
        awaitSent("070D01020000");
        String start = HEXUtils.int2Uint32Hex(START);
        // Two periods starting at START: type 2 lasting 0x3C, which is 60 s, and type 3 lasting 0.
        link.report(MAC, "070D" + tlv(0x81, tlv(2, "00") + tlv(0x84, tlv(4, "02") + tlv(5, start + "003C"))
            + tlv(0x84, tlv(4, "03") + tlv(5, start + "0000"))));
        // Only the period with a nonzero duration is kept.
        assertEquals(List.of("{\"fitnessStatus\":[{\"type\":2,\"duration\":60,\"startTime\":1700000000}]}"), results);
    }
}
