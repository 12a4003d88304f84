/*
 * Runs the TD services through SDKFactory with SDKEnum.TD, using "td" steps on the host and a
 * simulated TD watch. Most tests first add a watch to the simulator and connect it. Binding is
 * also needed for peer-to-peer messages. Records are stored at time 150 so that the 100..200 query
 * window covers them. Call numbers count only the td and module calls, not the simulator steps.
 * That is why the first query after connect() is #2.
 */
package com.zentavel.training.app.plugins.service.td;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tdtech.iwearkit.data.store.TdWatchSimulator;
import com.zentavel.training.app.HostTestBase;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.dto.HeartRateDto;
import com.zentavel.training.app.plugins.service.HeartRateService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.IBaseSensorCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The TD services through SDKFactory (SDKEnum.TD), driven by the host's td steps on the simulated TD watch. */
public class TdServicesTest extends HostTestBase {
    private static final String SIM = "stub com.tdtech.iwearkit.data.store.TdWatchSimulator.";
    /**
     * The window is 100 to 200 and holds records stored at 150. A window with startTime after
     * endTime is used below as the failing case.
     */
    private static final String WINDOW = " {\"startTime\":100,\"endTime\":200}";

    private void connect() throws Exception {
        // addDevice takes the name, MAC, serial number and software version. getDeviceList echoes
        // them back as deviceName, deviceMac, deviceSn and softVersion.
        run(SIM + "addDevice [\"TD Watch\",\"" + MAC + "\",\"TD1\",\"2.1\"]",
                "td DeviceConnect.connectDevice {\"identify\":\"" + MAC + "\"}");
    }

    private void connectAndBind() throws Exception {
        connect();
        // The P2P and Sport services each need the Android context before they can subscribe or
        // send.
        run("DeviceModule.bindDevice {\"deviceMac\":\"" + MAC + "\"}", "td P2P.setAndroidContext", "td Sport.setAndroidContext");
    }

    private void record(String kind, String json) throws Exception {
        // Every record is stored at time 150, inside WINDOW.
        run(SIM + "addRecord [\"" + MAC + "\",\"" + kind + "\",150," + json + "]");
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        connect();
        assertPrinted(host.output(), "<- DeviceConnect.connectDevice#1 {\"msg\":\"success\",\"code\":200}");
        // isConnected is checked before and after the first disconnect. A second disconnect of the
        // watch, now disconnected, is answered with statusCode 4 and code 500.
        List<String> out = run(SIM + "isConnected [\"" + MAC + "\"]", "td DeviceConnect.disconnectDevice {\"identify\":\"" + MAC + "\"}",
                SIM + "isConnected [\"" + MAC + "\"]", "td DeviceConnect.disconnectDevice {\"identify\":\"" + MAC + "\"}");
        assertEquals(Arrays.asList("  = true", "  = false"), Arrays.asList(out.get(1), out.get(6)));
        assertPrinted(out, "<- DeviceConnect.disconnectDevice#2 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- DeviceConnect.disconnectDevice#3 {\"msg\":\"断开连接失败，statusCode:4\",\"code\":500}");
    }

    @Test
    public void deviceListIsParsedIntoDeviceInfo() throws Exception {
        connect();
        // A connected watch reports deviceConnectState 2. The match stops at "uuid", so that value
        // is not checked.
        assertPrinted(run("td DeviceConnect.getDeviceList"), "{\"msg\":\"success\",\"code\":200,\"data\":[{\"deviceConnectState\":2,"
                + "\"deviceMac\":\"" + MAC + "\",\"deviceName\":\"TD Watch\",\"deviceSn\":\"TD1\",\"softVersion\":\"2.1\",\"uuid\":");
    }

    @Test
    public void gotoBindStartsTheDeclaredBindScreen() throws Exception {
        // gotoBind starts the bind activity for request code 7. "declared" in the output means the
        // activity is declared for the app.
        assertPrinted(run("td DeviceConnect.gotoBind 7"), "started com.zentavel.training.app/com.tdtech.wear.MainActivity for 7, declared");
    }

    @Test
    public void heartRateReadsWhileAnySubscriberIsLeft() throws Exception {
        connect();
        HeartRateService service = SDKFactory.getHeartRateService(SDKEnum.TD);
        service.setAndroidContext(host.getActivity());
        List<Integer> seen = new ArrayList<>();
        IBaseSensorCallback<HeartRateDto> first = reader(seen);
        IBaseSensorCallback<HeartRateDto> second = reader(seen);
        service.subscribeHeartRate(first);
        service.subscribeHeartRate(second);
        // Waiting for quiet lets both subscriptions finish before the simulator emits. Otherwise
        // the reading could be lost.
        host.waitForQuiet();
        assertTrue(TdWatchSimulator.emitHeartRate(72));
        host.waitForQuiet();
        // With one subscriber left, reading continues, so 80 reaches only the second callback.
        // That gives 72, 72, 80 in the shared list.
        service.unsubscribeHeartRate(first);
        assertTrue(TdWatchSimulator.emitHeartRate(80));
        host.waitForQuiet();
        assertEquals(Arrays.asList(72, 72, 80), seen);
        service.unsubscribeHeartRate(second);
        host.waitForQuiet();
        // Once the last subscriber is gone, emitHeartRate returns false: the watch has no listener
        // left, so reading stopped.
        assertFalse(TdWatchSimulator.emitHeartRate(90));
    }

    /**
     * Both callbacks append to the same list, so the list's order and length show which callbacks
     * fired for each reading.
     */
    private static IBaseSensorCallback<HeartRateDto> reader(final List<Integer> seen) {
        return new IBaseSensorCallback<HeartRateDto>() {
            @Override
            public void call(HeartRateDto dto) {
                seen.add(dto.getHeartRate());
            }
        };
    }

    @Test
    public void sendNeedsABoundWatchThenReachesTheWatchApp() throws Exception {
        connect();
        // The first send, before binding, throws on the empty mac. After bindDevice the send
        // succeeds, and receivedMessages shows the JSON the watch app got.
        List<String> out = run("td Sport.setAndroidContext", "td Sport.sendP2PMsg {\"messageType\":1,\"data\":\"go\"}",
                "DeviceModule.bindDevice {\"deviceMac\":\"" + MAC + "\"}", "td Sport.sendP2PMsg {\"messageType\":1,\"data\":\"go\"}",
                SIM + "receivedMessages [\"" + MAC + "\"]");
        assertPrinted(out, "threw java.lang.IllegalArgumentException: mac不能为空");
        assertPrinted(out, "<- Sport.sendP2PMsg#5 success");
        assertPrinted(out, "= [\"{\\\"messageType\\\":1,\\\"data\\\":\\\"go\\\"}\"]");
    }

    @Test
    public void subscribersGetTheResultAndTheWatchAppMessages() throws Exception {
        connectAndBind();
        // Each subscription first answers success. Then it answers again under its own call number
        // with the message's data when the watch app sends one.
        List<String> out = run("td P2P.subscribeP2PMsg", "td Sport.subscribeP2PMsg",
                SIM + "watchMessage [\"" + MAC + "\",\"com.gxtdg.training.watch\",1,\"lap\"]");
        assertPrinted(out, "<- P2P.subscribeP2PMsg#5 success");
        assertPrinted(out, "<- Sport.subscribeP2PMsg#6 success");
        assertPrinted(out, "<- P2P.subscribeP2PMsg#5 {\"data\":\"lap\"}");
        assertPrinted(out, "<- Sport.subscribeP2PMsg#6 {\"data\":\"lap\"}");
    }

    @Test
    public void aMessageFromAnotherSenderIsDropped() throws Exception {
        connectAndBind();
        // The simulator step still returns 1, but no subscriber answer carries the other sender's
        // data.
        List<String> out = run("td P2P.subscribeP2PMsg", SIM + "watchMessage [\"" + MAC + "\",\"com.other.app\",1,\"ad\"]");
        assertPrinted(out, "= 1");
        assertEquals(0, count(out, "\"data\":\"ad\""));
    }

    @Test
    public void historyQueriesAnswerTheStoredRecords() throws Exception {
        connect();
        record("sleep", "{\"deep\":120}");
        // Activity and stress are kept as samples of data types 4000 and 5000. Their answers name
        // that type as dataType.
        record("sample:4000", "{\"steps\":1200}");
        record("bloodPressure", "{\"systolic\":118}");
        record("workout", "{\"distance\":5000}");
        record("ecg", "{\"avgHeartRate\":70}");
        record("sample:5000", "{\"stress\":32}");
        record("temperature", "{\"temperature\":36.5}");
        List<String> out = run("td HistoryData.sleepQuery" + WINDOW, "td HistoryData.activityStatusQuery" + WINDOW,
                "td HistoryData.bloodPressQuery" + WINDOW, "td HistoryData.commonHealthQuery" + WINDOW,
                "td HistoryData.workoutRecordQuery" + WINDOW, "td HistoryData.ecgQuery" + WINDOW,
                "td HistoryData.stressQuery" + WINDOW, "td HistoryData.temperatureQuery" + WINDOW);
        assertPrinted(out, "<- HistoryData.sleepQuery#2 \"[{\\\"deep\\\":120}]\"");
        assertPrinted(out, "<- HistoryData.activityStatusQuery#3 \"{\\\"data\\\":[{\\\"steps\\\":1200}],\\\"dataType\\\":\\\"4000\\\"");
        assertPrinted(out, "<- HistoryData.bloodPressQuery#4 \"[{\\\"systolic\\\":118}]\"");
        // commonHealthQuery wraps its answer with code 200 and gives steps as 1200.0. The other
        // queries answer the SDK's JSON as a quoted string.
        assertPrinted(out, "<- HistoryData.commonHealthQuery#5 {\"msg\":\"success\",\"code\":200,\"data\":{\"data\":[{\"steps\":1200.0}],\"dataType\":\"4000\"}}");
        assertPrinted(out, "<- HistoryData.workoutRecordQuery#6 \"[{\\\"distance\\\":5000}]\"");
        assertPrinted(out, "<- HistoryData.ecgQuery#7 \"[{\\\"avgHeartRate\\\":70}]\"");
        assertPrinted(out, "<- HistoryData.stressQuery#8 \"{\\\"data\\\":[{\\\"stress\\\":32}],\\\"dataType\\\":\\\"5000\\\"");
        assertPrinted(out, "<- HistoryData.temperatureQuery#9 \"[{\\\"temperature\\\":36.5}]\"");
    }

    @Test
    public void anSdkErrorStringOrCodeIsAFailure() throws Exception {
        // Before any watch is connected, the query fails with the SDK's no_device_connect string
        // as its message.
        List<String> out = run("td HistoryData.activityStatusQuery" + WINDOW);
        assertPrinted(out, "<- HistoryData.activityStatusQuery#1 {\"msg\":\"no_device_connect\",\"code\":500}");
        connect();
        // With a watch connected but no records, sleep, common health and stress answer their own
        // no-data strings. The other four answer no_data.
        out = run("td HistoryData.sleepQuery" + WINDOW, "td HistoryData.commonHealthQuery" + WINDOW,
                "td HistoryData.stressQuery" + WINDOW, "td HistoryData.bloodPressQuery" + WINDOW,
                "td HistoryData.workoutRecordQuery" + WINDOW, "td HistoryData.ecgQuery" + WINDOW,
                "td HistoryData.temperatureQuery" + WINDOW);
        assertPrinted(out, "<- HistoryData.sleepQuery#3 {\"msg\":\"no_sleep_data\",\"code\":500}");
        assertPrinted(out, "<- HistoryData.commonHealthQuery#4 {\"msg\":\"no_data\",\"code\":500}");
        assertPrinted(out, "<- HistoryData.stressQuery#5 {\"msg\":\"no_stress_data\",\"code\":500}");
        for (String query : new String[]{"bloodPressQuery#6", "workoutRecordQuery#7", "ecgQuery#8", "temperatureQuery#9"}) {
            assertPrinted(out, "<- HistoryData." + query + " {\"msg\":\"no_data\",\"code\":500}");
        }
        // A window running backwards fails with code 2 for these five queries.
        String backwards = " {\"startTime\":200,\"endTime\":100}";
        out = run("td HistoryData.bloodPressQuery" + backwards, "td HistoryData.workoutRecordQuery" + backwards,
                "td HistoryData.ecgQuery" + backwards, "td HistoryData.stressQuery" + backwards,
                "td HistoryData.temperatureQuery" + backwards);
        assertEquals(5, count(out, "{\"msg\":\"fail\",\"code\":2}"));
    }

    @Test
    public void resultCodesZeroAnd100000AreAcceptedByEveryQuery() throws Exception {
        connect();
        record("sleep", "{\"deep\":120}");
        record("sample:4000", "{\"steps\":1200}");
        // Data code 100000 is set before the calls, so every answer below passes through that
        // code. The two emitted readings are 72 and 0.
        List<String> out = run(SIM + "setDataCode [100000]", "td HeartRate.setAndroidContext", "td HeartRate.subscribeHeartRate",
                SIM + "emitHeartRate [72]", SIM + "emitHeartRate [0]",
                "td HistoryData.sleepQuery" + WINDOW, "td HistoryData.commonHealthQuery" + WINDOW,
                "td HistoryData.sleepQuery {\"startTime\":200,\"endTime\":100}");
        assertPrinted(out, "<- HeartRate.subscribeHeartRate#3 {\"heartRate\":72,");
        // Only one answer carries #3, the 72 reading. The subscribe call has no separate success
        // line, and the 0 reading gives no answer.
        assertEquals(1, count(out, "<- HeartRate.subscribeHeartRate#3"));
        assertPrinted(out, "<- HistoryData.sleepQuery#4 \"[{\\\"deep\\\":120}]\"");
        assertPrinted(out, "<- HistoryData.commonHealthQuery#5 {\"msg\":\"success\",\"code\":200,\"data\":{\"data\":[{\"steps\":1200.0}]");
        // Even with code 100000 accepted, a backwards window still fails with code 2.
        assertPrinted(out, "<- HistoryData.sleepQuery#6 {\"msg\":\"fail\",\"code\":2}");
    }
}
