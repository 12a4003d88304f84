package com.huawei.health.industry.service.manager.servicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.HeartRateZone;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.unitedevice.entity.UniteDevice;
import com.zentavel.training.app.example.ServiceSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitnessManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final int[] ZONES = {100, 120, 140, 160, 180, 190};
    private final WearLinkOperator link = WearLinkOperator.getInstance();
    private final FitnessManager fitness = FitnessManager.InstanceHolder.INSTANCE;
    private final List<Integer> codes = new ArrayList<>();
    private final IServiceCallback callback = new IServiceCallback.Stub() {
        @Override
        public void onResult(int code, String result) {
            codes.add(code);
        }
    };
    private UniteDevice device;

    @Before
    public void start() {
        ServiceSide.start();
        device = link.connectDevice("Watch GT", MAC, "wear-1");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sentSince(int before) {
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
        assertEquals(List.of("0724010101", "0725010101020155",
            "0713811E0801010901BE02016403017804018C0501A00601B40701BE0B01C80A01000C013C",
            "072201010102012D", "071D010101020178", "0717010101", "071C010100", "0716010101",
            "0707811102010103013C040208000502160006017F"), sentSince(before));
        assertTrue(codes.isEmpty());
        idle();
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0), codes);
        assertTrue(fitness.callbacks.isEmpty());
    }

    @Test
    public void deviceErrorCodeAnswersInnerError() throws Exception {
        fitness.setTruSleepSwitch("wear-1", 1, callback);
        link.report(MAC, "07167F0400000001");
        assertEquals(List.of(6), codes);
    }

    @Test
    public void thresholdOutOfRangeAnswersParaErrAndSendsNothing() throws Exception {
        int before = link.received(MAC).size();
        assertFalse(fitness.setStaticMinHeartRateAlarm("wear-1", 1, 39, callback));
        assertFalse(fitness.setStaticMinHeartRateAlarm("wear-1", 1, 51, callback));
        assertFalse(fitness.setStaticMaxHeartRateAlarm("wear-1", 1, 99, callback));
        assertFalse(fitness.setStaticMaxHeartRateAlarm("wear-1", 1, 151, callback));
        assertFalse(fitness.setBloodOxygenAlarm("wear-1", 1, 74, callback));
        assertFalse(fitness.setBloodOxygenAlarm("wear-1", 1, 91, callback));
        assertFalse(fitness.setHeartRateInterval("wear-1",
            new HeartRateZone(new int[]{100, 90, 140, 160, 180, 190}, 200, 60, 0, 1, 190), callback));
        assertEquals(List.of(4, 4, 4, 4, 4, 4, 4), codes);
        assertTrue(sentSince(before).isEmpty());
        // switched off, the threshold is not checked and not sent
        assertTrue(fitness.setStaticMinHeartRateAlarm("wear-1", 0, 10, callback));
        assertEquals(List.of("0722010100"), sentSince(before));
    }

    @Test
    public void unknownDeviceAnswersDeviceDisconnected() throws Exception {
        int before = link.received(MAC).size();
        setAll("wear-9");
        assertEquals(List.of(3, 3, 3, 3, 3, 3, 3, 3, 3), codes);
        assertTrue(sentSince(before).isEmpty());
    }

    @Test
    public void heartRateZoneFollowsTheDeviceCapabilities() throws Exception {
        HeartRateZone zone = new HeartRateZone(ZONES, 200, 60, 1, 1, 190);
        device.getCapability().getCompatibleCapacity().supportHrrHeartRate = true;
        fitness.setHeartRateInterval("wear-1", zone, callback);
        String sent = link.received(MAC).get(link.received(MAC).size() - 1);
        assertTrue(sent.startsWith("0721811E") && sent.endsWith("0D01640E01780F018C1001A01101B4"));
        device.getCapability().capabilities.add(54);
        fitness.setHeartRateInterval("wear-1", zone, callback);
        assertTrue(link.received(MAC).get(link.received(MAC).size() - 1).startsWith("p2p hw.watch.health.p2p 811E"));
        idle();
        assertEquals(List.of(0, 0), codes);
    }
}
