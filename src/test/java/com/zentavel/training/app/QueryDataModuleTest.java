/*
 * Covers the data query and upload calls against a paired watch: give stubs records per data type,
 * a query answers them in one or more success lines, and PackageViewModel's value becomes true
 * once every stream of a query has sent its last answer. Upload tests sign a user in against
 * AppServer, run started services with "services", and compare the posts the server kept. Queries
 * needing Bluetooth wait for a grant, and a grant for another request does not start them.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;

import com.zentavel.training.app.plugins.domain.model.PackageViewModel;
import com.zentavel.training.app.plugins.util.WakeUpUtil;
import com.zentavel.training.app.service.UploadDataService;
import com.zentavel.training.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryDataModuleTest extends HostTestBase {

    /**
     * Window in seconds; records stamped 1697600000 lie after endTime and must be left out.
     */
    private static final String WINDOW = "\"startTime\":1697499854,\"endTime\":1697507025";
    /**
     * Upload kinds in the order their posts are expected.
     */
    private static final List<String> KINDS = Arrays.asList("commonHealth", "fitnessStatus", "BodyTemperature", "workoutData",
            "chargeStatus", "wearStatus", "batteryLevel", "exerciseStatus", "bloodPressure", "ecgData", "sleepData");

    private void give(String dataType, String records) throws Exception {
        // Records go to the watch with MAC, the one pairAndBind binds.
        run("stub com.huawei.health.industry.client.SimulatedWatches.giveRecords [\"" + MAC + "\",\"" + dataType + "\"," + records + "]");
    }

    private static Boolean streamsEnded() {
        return PackageViewModel.getInstance().getValue();
    }

    private static List<String> paths(List<String> posts) {
        List<String> paths = new ArrayList<>();
        // Each kept post is its path, a space, then its JSON body; only the path is kept.
        posts.forEach(post -> paths.add(post.substring(0, post.indexOf(' '))));
        return paths;
    }

    @Test
    public void commonHealthQueryStreamsEachTypeUntilItsLastResponse() throws Exception {
        pairAndBind();
        StringBuilder fitness = new StringBuilder("[");
        // Twelve fitness records at consecutive seconds, all inside WINDOW.
        for (int i = 0; i < 12; i++) {
            fitness.append(i == 0 ? "" : ",").append("{\"timeStamp\":").append(1697500000 + i).append(",\"steps\":").append(i).append('}');
        }
        give("fitness", fitness + "]");
        give("heartRate", "{\"timeStamp\":1697500100,\"heartRate\":88}");
        List<String> out = run("QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW
                + ",\"dataType\":[\"fitness\",\"heartRate\"]}}");
        // The query is #4 after pairAndBind; three answers in all: fitness split over two with
        // only the first unfinished, plus one heartRate answer.
        assertEquals(3, count(out, "<- QueryDataModule.commonHealthQuery#4 {\"msg\":\"success\",\"code\":200"));
        assertEquals(1, count(out, "\"dataType\":\"fitness\",\"isFinish\":false"));
        assertPrinted(out, "[{\"timeStamp\":1697500100,\"heartRate\":88}],\"dataType\":\"heartRate\",\"isFinish\":true}}");
        assertEquals(Boolean.TRUE, streamsEnded());
    }

    @Test
    public void sendTestQueriesThreeTypesOverItsFixedWindow() throws Exception {
        pairAndBind();
        // The second record lies outside the window sendTest uses, so only the first returns; each
        // of its three streams ends with isFinish true.
        give("heartRate", "[{\"timeStamp\":1697500100,\"heartRate\":88},{\"timeStamp\":1697600000,\"heartRate\":90}]");
        List<String> out = run("QueryDataModule.sendTest {}");
        assertEquals(3, count(out, "\"isFinish\":true"));
        assertPrinted(out, "\"data\":[{\"timeStamp\":1697500100,\"heartRate\":88}],\"dataType\":\"heartRate\"");
        assertEquals(Boolean.TRUE, streamsEnded());
    }

    @Test
    public void workoutRecordQueryAnswersTheWatchsRecords() throws Exception {
        pairAndBind();
        give("workoutData", "[{\"startTime\":1697500000},{\"startTime\":1697600000}]");
        // 1697600000 is after endTime 1697507025, so only the first workout is answered.
        List<String> out = run("QueryDataModule.workoutRecordQuery {\"item\":\"workoutData\",\"value\":{" + WINDOW + "}}");
        assertPrinted(out, "<- QueryDataModule.workoutRecordQuery#4 {\"msg\":\"success\",\"code\":200,\"data\":{\"item\":\"workoutData\","
                + "\"data\":[{\"startTime\":1697500000}],\"dataType\":\"workoutData\",\"isFinish\":true}}");
        assertEquals(Boolean.TRUE, streamsEnded());
    }

    @Test
    public void failureCodeEndsTheStreamWithFail() throws Exception {
        pairAndBind();
        List<String> out = run("DeviceModule.disconnectDevice {\"identify\":\"" + MAC + "\"}",
                "QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW + ",\"dataType\":[\"fitness\"]}}");
        // The query after disconnecting is #5; its failure still marks the streams as ended.
        assertPrinted(out, "<- QueryDataModule.commonHealthQuery#5 {\"msg\":\"device not connected: " + UUID + "\",\"code\":500}");
        assertEquals(Boolean.TRUE, streamsEnded());
    }

    @Test
    public void streamWithoutOrWithARepeatedDataTypeEndsOnItsLastResponse() throws Exception {
        pairAndBind();
        // Without a dataType list the item itself names the only stream.
        List<String> out = run("QueryDataModule.commonHealthQuery {\"item\":\"heartRate\",\"value\":{" + WINDOW + "}}");
        assertPrinted(out, "\"dataType\":\"heartRate\",\"isFinish\":true}}");
        assertEquals(Boolean.TRUE, streamsEnded());
        // The duplicated type must not leave a stream unfinished.
        run("QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW + ",\"dataType\":[\"fitness\",\"fitness\"]}}");
        assertEquals(Boolean.TRUE, streamsEnded());
    }

    @Test
    public void queriesRunningTogetherEachAnswerTheirOwnCaller() throws Exception {
        pairAndBind();
        give("heartRate", "{\"timeStamp\":1697500100,\"heartRate\":88}");
        give("workoutData", "{\"startTime\":1697500000}");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // both wait on one permission request, so the grant starts them together
        List<String> out = run("QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW
                + ",\"dataType\":[\"heartRate\"]}}", "QueryDataModule.workoutRecordQuery {\"item\":\"workoutData\",\"value\":{" + WINDOW + "}}", "grant");
        assertPrinted(out, "<- QueryDataModule.commonHealthQuery#4 {\"msg\":\"success\",\"code\":200,\"data\":{\"item\":\"dailyHealthData\"");
        // The workout query answers once under its own number while the heart rate answer goes to
        // #4.
        assertEquals(1, count(out, "<- QueryDataModule.workoutRecordQuery#5"));
    }

    @Test
    public void noBoundDeviceFailsTheQueryAndUploadsNothing() throws Exception {
        List<String> out = run("QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW + ",\"dataType\":[\"fitness\"]}}",
                "grant", "QueryDataModule.uploadWatchData " + user(), "services");
        assertPrinted(out, "<- QueryDataModule.commonHealthQuery#1 {\"msg\":\"deviceId不能为空\",\"code\":500}");
        assertPrinted(out, "service started .service.UploadDataService");
        assertEquals(0, count(host.output(), "  server "));
    }

    @Test
    public void callsWaitingOnBluetoothAllRunOnItsGrantAndNoneOnAStorageGrant() throws Exception {
        List<String> out = run("QueryDataModule.commonHealthQuery {\"item\":\"dailyHealthData\",\"value\":{" + WINDOW + "}}",
                "QueryDataModule.uploadHWLog " + user(), "grant");
        assertEquals(0, count(out, "<- QueryDataModule.commonHealthQuery"));
        out = run("QueryDataModule.workoutRecordQuery {\"item\":\"workoutData\",\"value\":{" + WINDOW + "}}", "grant");
        assertPrinted(out, "<- QueryDataModule.commonHealthQuery#1 {\"msg\":\"deviceId不能为空\",\"code\":500}");
        assertPrinted(out, "<- QueryDataModule.workoutRecordQuery#3 {\"msg\":\"deviceId不能为空\",\"code\":500}");
    }

    @Test
    public void uploadHWLogPostsTheNewestSdkLogFile() throws Exception {
        pairAndBind();
        List<String> out = run("QueryDataModule.uploadHWLog " + user());
        assertPrinted(out, "<- QueryDataModule.uploadHWLog#4 {\"msg\":\"success\",\"code\":200}");
        run("services");
        String post = awaitPosts(1).get(0);
        // The body carries the SDK log text, which includes the addDevice call made while pairing.
        assertTrue(post, post.startsWith("/upload/logfile {\"userId\":\"u1\",\"data\":\"") && post.contains("IndustryWear addDevice("));
    }

    @Test
    public void uploadWatchDataPostsEveryKindThenAgainOnEachAlarm() throws Exception {
        pairAndBind();
        for (String kind : KINDS) {
            // commonHealth is fed from spo2 records, which its post nests under data by type name.
            give(kind.equals("commonHealth") ? "spo2" : kind, "{\"value\":1}");
        }
        // the pairing's connection (status 2) started an upload before anyone signed in: nothing goes
        List<String> out = run("services", "QueryDataModule.uploadWatchData " + user(), "services");
        assertPrinted(out, "<- QueryDataModule.uploadWatchData#4 {\"msg\":\"数据正在同步\",\"code\":200}");
        List<String> expected = new ArrayList<>();
        KINDS.forEach(kind -> expected.add("/upload/" + kind));
        // One post per kind, in KINDS order.
        assertEquals(expected, paths(awaitPosts(11)));
        assertEquals("/upload/commonHealth {\"userId\":\"u1\",\"data\":{\"spo2\":[{\"value\":1}]}}", AppServer.posts().get(0));
        // The first alarm fires at once; each alarm uploads all eleven kinds again, so 22 and then
        // 33 posts.
        assertPrinted(run("alarm", "services"), "alarm after 0 min");
        assertEquals(22, awaitPosts(22).size());
        // Later alarms wait BuildConfig.uploadTimeInterval, printed in minutes.
        assertPrinted(run("alarm", "services"), "alarm after " + BuildConfig.uploadTimeInterval / 60_000 + " min");
        assertEquals(33, awaitPosts(33).size());
    }

    @Test
    public void withoutTokenNothingIsUploaded() throws Exception {
        pairAndBind();
        give("sleepData", "{\"value\":1}");
        // The server runs but no user was passed, so no token exists and nothing is posted.
        AppServer.start(0);
        assertPrinted(run("services"), "service started .service.UploadDataService");
        assertEquals(0, count(host.output(), "  server "));
    }

    @Test
    public void connectionToStatus2StartsAnUploadOfEveryKind() throws Exception {
        pairAndBind();
        give("sleepData", "{\"value\":1}");
        // uploadHWLog signs the user in, so its post comes first.
        run("services", "QueryDataModule.uploadHWLog " + user(), "services");
        assertEquals(Arrays.asList("/upload/logfile"), paths(awaitPosts(1)));
        // Connecting again returns to status 2, which starts another upload; sleepData, the only
        // kind with records, is posted.
        run("DeviceModule.disconnectDevice {\"identify\":\"" + MAC + "\"}", "DeviceModule.connectDevice {\"identify\":\"" + MAC + "\"}", "services");
        assertEquals(Arrays.asList("/upload/logfile", "/upload/sleepData"), paths(awaitPosts(2)));
    }

    @Test
    public void aRestartWithNoIntentUploadsEveryKind() throws Exception {
        pairAndBind();
        give("sleepData", "{\"value\":1}");
        run("services", "QueryDataModule.uploadHWLog " + user(), "services");
        awaitPosts(1);
        // A null intent with the retry flag, as Android passes when restarting a service; the
        // service still uploads.
        Robolectric.buildService(UploadDataService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        assertEquals(Arrays.asList("/upload/logfile", "/upload/sleepData"), paths(awaitPosts(2)));
    }

    @Test
    public void unknownKindIsSkippedWhileOthersStillGo() throws Exception {
        pairAndBind();
        give("sleepData", "{\"value\":1}");
        run("services", "QueryDataModule.uploadHWLog " + user());
        // The unknown kind is skipped without stopping the sleepData upload queued after it.
        WakeUpUtil.startUploadService(host.getActivity(), "noSuchKind");
        WakeUpUtil.startUploadService(host.getActivity(), "sleepData");
        run("services");
        assertEquals(Arrays.asList("/upload/logfile", "/upload/sleepData"), paths(awaitPosts(2)));
    }
}
