/*
 * Exercises UniteDeviceManager against the WearLinkOperator link under Robolectric. It covers
 * connection caching and status reporting, the default settings pushed on first connection, time
 * sync encoding, acknowledgement tracking, OTA filtering, routing of outgoing data and device
 * lookups. Frames the link received are read back as hex strings whose first four characters are
 * service and command id. Work posted to the main looper runs only when idle() drains it, and
 * several tests check state both before and after that.
 */
package com.huawei.health.industry.service.manager.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.manager.devicemanager.handshake.HandshakeManager;
import com.huawei.health.industry.service.manager.devicemanager.handshake.StartupGuideUserSettingCommand;
import com.huawei.health.industry.service.manager.servicemanager.EngineChannelMgr;
import com.huawei.health.industry.service.middleware.MiddleWareImpl;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.unitedevice.entity.UniteDevice;
import com.zentavel.training.app.example.ServiceSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UniteDeviceManagerTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final WearLinkOperator link = WearLinkOperator.getInstance();
    private final UniteDeviceManager manager = UniteDeviceManager.getInstance();
    /**
     * Every result the middleware reports, in order; the status 2 and status 3 messages are
     * checked here.
     */
    private final List<String> middleware = new ArrayList<>();

    @Before
    public void start() {
        ServiceSide.start();
        // The instance is not kept; its callback is what fills the middleware list.
        new MiddleWareImpl((code, result) -> middleware.add(result));
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due, so posted link work completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(String mac, String id) {
        link.connectDevice("Watch GT", mac, id);
        idle();
    }

    /**
     * The payload is always 010101, so a sent frame reads as its two id bytes in hex followed by
     * 010101.
     */
    private static DeviceCommand command(String identify, int serviceId, int commandId, boolean needAck) {
        DeviceCommand command = new DeviceCommand();
        command.setIdentify(identify);
        command.setServiceId(serviceId);
        command.setCommandId(commandId);
        command.setDataContent(HEXUtils.hexToBytes("010101"));
        command.setNeedAck(needAck);
        return command;
    }

    private List<String> heads(String mac) {
        // First four hex chars: service id and command id.
        return link.received(mac).stream().map(sent -> sent.substring(0, 4)).collect(Collectors.toList());
    }

    @Test
    public void firstConnectionIsCachedHeardAndGetsTheDefaults() {
        List<Integer> heard = new ArrayList<>();
        // Registered under the device id before connecting, so it hears the connect itself.
        manager.registerConnectStatus("wear-1", "wear-1", (device, status) -> heard.add(status));
        // No idle here: the cache entry, the status callback and the default frames all exist once
        // connectDevice returns.
        link.connectDevice("Watch GT", MAC, "wear-1");
        assertEquals(MAC, manager.connectedDevices.get("wear-1").getIdentify());
        assertEquals(List.of(2), heard);
        assertTrue(middleware.get(0).contains("\"deviceId\":\"wear-1\"") && middleware.get(0).contains("\"status\":2"));
        // language and unit, min and max heart-rate alarms, SpO2 alarm, continuous heart rate, TruSleep, SpO2
        // switch, sedentary reminder, BT-lost reminder, auto light screen
        assertEquals(List.of("010C", "0722", "071D", "0725", "0717", "0716", "0724", "0707", "0113", "0109"),
            heads(MAC));
        // The flag marks the defaults as sent; the next test shows a reconnect with it set does
        // not repeat them.
        assertTrue(RuntimeEnvironment.getApplication()
            .getSharedPreferences("device_settings_wear-1", Context.MODE_PRIVATE).getBoolean("isSpInitialized", false));
        idle();
        // Once the looper has run, no default setting is still waiting for an acknowledgement.
        assertTrue(UniteDeviceHelper.getInstance().ackTimerTasks.isEmpty());
    }

    @Test
    public void bondedWatchGetsItsStoredBtLostReminderOnlyAndDisconnectClearsCaches() {
        connect(MAC, "wear-1");
        // Seeds a processor entry so the disconnect can be seen clearing it.
        EngineChannelMgr.getInstance().sensorProcessorCache.put("wear-1", "processor");
        link.disconnectDevice(MAC);
        assertFalse(manager.connectedDevices.containsKey("wear-1"));
        assertFalse(EngineChannelMgr.getInstance().sensorProcessorCache.containsKey("wear-1"));
        // Changes the stored reminder to 0 between connections; commit writes synchronously before
        // the reconnect reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_settings_wear-1", Context.MODE_PRIVATE).edit()
            .putInt("BTLostReminderSwitch", 0).commit();
        int before = link.received(MAC).size();
        link.connectDevice("Watch GT", MAC, "wear-1");
        // Only the BT-lost reminder is resent, now ending in 00 from the stored 0.
        assertEquals(List.of("0113010100"), link.received(MAC).subList(before, link.received(MAC).size()));
    }

    @Test
    public void syncTimeCarriesTimeAndSignedTimeZone() {
        connect(MAC, "wear-1");
        TimeZone saved = TimeZone.getDefault();
        try {
            // The default zone is JVM-wide, so the finally block restores it for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            manager.sendDeviceCommand(command(MAC, 1, 5, false));
            String sent = link.received(MAC).get(link.received(MAC).size() - 1);
            // Service 1 command 5, then tag 01 of length 04 holding epoch seconds.
            assertEquals("01050104", sent.substring(0, 8));
            // The four bytes of seconds must be within 5 s of now.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000L - Long.parseLong(sent.substring(8, 16), 16)) < 5);
            // Tag 02 of length 02 holds hour then minutes: 05 and 1E for +05:30.
            assertEquals("0202051E", sent.substring(16));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
            manager.sendDeviceCommand(command(MAC, 1, 5, false));
            // A zone west of GMT sets the hour byte's high bit, so -03:30 becomes 83 1E.
            assertTrue(link.received(MAC).get(link.received(MAC).size() - 1).endsWith("0202831E"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void ackTaskWaitsForTheMatchingReply() {
        connect(MAC, "wear-1");
        // Command 23 (0x17) with needAck registers one timer task.
        manager.sendDeviceCommand(command(MAC, 7, 23, true));
        assertEquals(1, UniteDeviceHelper.getInstance().ackTimerTasks.size());
        // This reply is for command 22 (0x16), so it does not settle the pending task.
        link.report(MAC, "07167F0400000000");
        assertEquals(1, UniteDeviceHelper.getInstance().ackTimerTasks.size());
        // The task is gone only after the looper runs its queued work.
        idle();
        assertTrue(UniteDeviceHelper.getInstance().ackTimerTasks.isEmpty());
    }

    @Test
    public void otaUpdateLetsOnlyService9Out() {
        connect(MAC, "wear-1");
        // OTA state is kept per device and outlives the test, hence the reset in finally.
        OtaStatusManager.setOtaUpdating(MAC, true);
        try {
            int before = link.received(MAC).size();
            manager.sendDeviceCommand(command(MAC, 7, 23, false));
            manager.sendDeviceCommand(command(MAC, 9, 1, false));
            // The service 7 frame does not go out; only the service 9 frame does.
            assertEquals(List.of("0901010101"), link.received(MAC).subList(before, link.received(MAC).size()));
        } finally {
            OtaStatusManager.setOtaUpdating(MAC, false);
        }
    }

    @Test
    public void sendDeviceDataGoesToTheNamedOrOnlyConnectedDevice() {
        connect(MAC, "wear-1");
        int before = link.received(MAC).size();
        // An identify that is not connected sends nothing; command 28 (0x1C) never shows up below.
        manager.sendDeviceData(command("AA:BB:CC:DD:EE:77", 7, 28, false));
        DeviceCommand unnamed = command("", 7, 22, false);
        // An empty identify is filled in with the only connected device's MAC before sending.
        manager.sendDeviceData(unnamed);
        assertEquals(MAC, unnamed.getIdentify());
        manager.sendDeviceData(command(MAC, 7, 23, false));
        assertEquals(List.of("0716010101", "0717010101"),
            link.received(MAC).subList(before, link.received(MAC).size()));
        // With two devices connected, an empty identify sends nothing to the first device.
        connect("AA:BB:CC:DD:EE:02", "wear-2");
        int now = link.received(MAC).size();
        manager.sendDeviceData(command("", 7, 22, false));
        assertEquals(now, link.received(MAC).size());
    }

    @Test
    public void startupGuideChoiceGoesToTheWaitingStepNotToTheDevice() {
        connect(MAC, "wear-1");
        int before = link.received(MAC).size();
        // Service 1 command 48 carries the user's startup-guide choice.
        manager.sendDeviceData(command("", 1, 48, false));
        StartupGuideUserSettingCommand step =
            (StartupGuideUserSettingCommand) HandshakeManager.getInstance().getCurrentCommand();
        // The payload lands in the current handshake step and releases its latch, and the device
        // receives no frame.
        assertEquals("010101", HEXUtils.byteToHex(step.userSelectContent));
        assertEquals(0, step.userSelectLatch.getCount());
        assertEquals(before, link.received(MAC).size());
    }

    @Test
    public void lookupsById() {
        connect(MAC, "wear-1");
        assertEquals(MAC, manager.getUniteDevice("wear-1").getIdentify());
        // true looks up by MAC, false by device id.
        assertEquals(MAC, manager.getUniteDeviceByIdOrMac(MAC, true).getIdentify());
        assertEquals(MAC, manager.getUniteDeviceByIdOrMac("wear-1", false).getIdentify());
        // A miss returns a device object whose identify is null, not null itself.
        assertNull(manager.getUniteDeviceByIdOrMac("wear-1", true).getIdentify());
        assertNull(manager.getUniteDevice("wear-9").getIdentify());
    }

    @Test
    public void unregisteredListenerHearsNothing() {
        List<Integer> heard = new ArrayList<>();
        manager.registerConnectStatus("wear-1", "wear-1", (device, status) -> heard.add(status));
        // Unregistering by id before the connect leaves no listener to call.
        manager.unregisterConnectStatus("wear-1");
        connect(MAC, "wear-1");
        assertTrue(heard.isEmpty());
    }

    @Test
    public void constructDeclarationsBuildsOneTlvPerDeclaration() {
        // One declaration, type 1 and time 1700000000 give one TLV; an empty map gives an empty
        // string rather than an empty container.
        assertEquals("8215030161040101050162060A31373030303030303030",
            manager.constructDeclarations(Map.of("a", "b"), 1, 1700000000L));
        assertEquals("", manager.constructDeclarations(Map.of(), 1, 0L));
    }

    @Test
    public void unPairDeviceRemovesTheBondOnTheLinkThread() {
        connect(MAC, "wear-1");
        UniteDevice device = new UniteDevice();
        device.setIdentify(MAC);
        manager.unPairDevice(device);
        // Removal is posted, so right after unPairDevice the device is still listed.
        assertTrue(UniteDeviceHelper.getInstance().getDeviceList().containsKey(MAC));
        idle();
        assertFalse(UniteDeviceHelper.getInstance().getDeviceList().containsKey(MAC));
        // After removal the middleware hears status 3.
        assertTrue(middleware.get(middleware.size() - 1).contains("\"status\":3"));
    }
}
