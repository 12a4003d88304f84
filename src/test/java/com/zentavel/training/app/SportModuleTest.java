/*
 * Exercises the sport module against simulated watches. Steps raise watch events or send
 * peer-to-peer messages, and the tests check what reaches the page as events. They also check what
 * is uploaded to the app server for the signed-in user. Subscriptions last until the matching
 * unsubscribe. Status and alarm uploads run off the calling thread, so the tests wait with
 * awaitPosts, or poll the host output, before counting posts. AppServer.posts() keeps every
 * accepted post for the test, which is how "no more uploads after unsubscribing" is checked.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;

import com.zentavel.training.server.AppServer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SportModuleTest extends HostTestBase {

    /**
     * Step prefix for the simulated watch calls. FROM is the sender whose messages the module
     * accepts, as messagesOfOtherSendersOrTypesAreDropped shows.
     */
    private static final String WATCH = "stub com.huawei.health.industry.client.SimulatedWatches.";
    private static final String FROM = "com.gxtdg.training.watch";

    /**
     * The message travels as a JSON string inside the step's JSON array, so its quotes are
     * escaped. For example, p2p(FROM, 20, 21) sends {"messageType":20,"data":{"videoType":21}}
     * from FROM.
     */
    private static String p2p(String from, int messageType, int videoType) {
        return WATCH + "sendP2P [\"" + MAC + "\",1,\"" + from + "\",\"{\\\"messageType\\\":" + messageType
                + ",\\\"data\\\":{\\\"videoType\\\":" + videoType + "}}\"]";
    }

    /**
     * The fields JSON is passed as a string argument, so each quote is escaped. For example,
     * {"batteryLevel":35} becomes {\"batteryLevel\":35} inside the step.
     */
    private static String raise(String item, String fields) {
        return WATCH + "raiseEvent [\"" + MAC + "\",\"" + item + "\",\"" + fields.replace("\"", "\\\"") + "\"]";
    }

    /** Pairs, binds and signs in (uploadHWLog keeps the user JSON naming the server stand-in). */
    private void pairBindAndSignIn() throws Exception {
        pairAndBind();
        run("QueryDataModule.uploadHWLog " + user());
    }

    @Test
    public void sendVideoMsgBecomesWorkoutControl() throws Exception {
        pairAndBind();
        // videoType 20 is read back as a workoutControl setting with workoutType 255 and
        // operateType 1.
        List<String> out = run("SportModule.sendVideoMsg {\"videoType\":20}", "SettingModule.getDeviceSwitch {\"item\":\"workoutControl\"}");
        assertPrinted(out, "<- SportModule.sendVideoMsg#4 {\"msg\":\"发送成功\",\"code\":200}");
        assertPrinted(out, "\"settingValue\":{\"workoutType\":255,\"operateType\":1,");
    }

    @Test
    public void videoTypesMapToOperateTypesAndOthersAreRejected() throws Exception {
        pairAndBind();
        // 21, 22 and 23 give operateType 2, 3 and 4 (videoType − 19). The trailing comma in the
        // match makes sure the whole value is compared.
        for (int videoType = 21; videoType <= 23; videoType++) {
            List<String> out = run("SportModule.sendVideoMsg {\"videoType\":" + videoType + "}",
                    "SettingModule.getDeviceSwitch {\"item\":\"workoutControl\"}");
            assertPrinted(out, "\"operateType\":" + (videoType - 19) + ",");
        }
        // 19 and 24 lie just outside 20..23 and are answered "类型不匹配" with code 500.
        for (int videoType : new int[]{19, 24}) {
            assertPrinted(run("SportModule.sendVideoMsg {\"videoType\":" + videoType + "}"), "{\"msg\":\"类型不匹配\",\"code\":500}");
        }
    }

    @Test
    public void sendVideoMsgWithoutBoundDeviceFails() throws Exception {
        // With no bound device, the call fails on the empty mac before anything is sent.
        assertPrinted(run("SportModule.sendVideoMsg {\"videoType\":20}"), "<- SportModule.sendVideoMsg#1 {\"msg\":\"mac不能为空\",\"code\":500}");
    }

    @Test
    public void watchVideoMessagesReachThePageUntilUnsubscribed() throws Exception {
        pairAndBind();
        // Message type 20 from FROM is forwarded as a SportVideo event carrying only the
        // videoType.
        List<String> out = run("SportModule.subscribeVideoMsg {}", p2p(FROM, 20, 21));
        assertPrinted(out, "<- SportModule.subscribeVideoMsg#4 {\"msg\":\"订阅成功\",\"code\":200}");
        assertPrinted(out, "event SportVideo {\"videoType\":21}");
        out = run("SportModule.unSubscribeVideoMsg {}", p2p(FROM, 20, 22));
        assertPrinted(out, "<- SportModule.unSubscribeVideoMsg#5 {\"msg\":\"success\",\"code\":200}");
        assertEquals(0, count(out, "event SportVideo"));
    }

    @Test
    public void messagesOfOtherSendersOrTypesAreDropped() throws Exception {
        pairAndBind();
        // One message has the wrong sender and the other the wrong message type (21). Neither
        // becomes an event, so both sender and type must match.
        List<String> out = run("SportModule.subscribeVideoMsg {}", p2p("com.other.app", 20, 21), p2p(FROM, 21, 21));
        assertEquals(0, count(out, "event SportVideo"));
    }

    @Test
    public void heartRateReadingsReachThePageUntilUnsubscribedAndAgainAfterSubscribing() throws Exception {
        pairAndBind();
        // The watch's timeStamp field reaches the page as timestamp, next to heartRate.
        List<String> out = run("SportModule.subscribeHeartRate {}", raise("realtimeHeartRateData", "{\"heartRate\":96,\"timeStamp\":1700000000}"));
        assertPrinted(out, "<- SportModule.subscribeHeartRate#4 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "event HeartRate {\"heartRate\":96,\"timestamp\":1700000000}");
        out = run("SportModule.unsubscribeHeartRate {}", raise("realtimeHeartRateData", "{\"heartRate\":97}"));
        assertEquals(0, count(out, "event HeartRate"));
        // Subscribing again after an unsubscribe works, and readings flow again, answered under
        // the new call #6.
        out = run("SportModule.subscribeHeartRate {}", raise("realtimeHeartRateData", "{\"heartRate\":98}"));
        assertPrinted(out, "<- SportModule.subscribeHeartRate#6 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "event HeartRate {\"heartRate\":98");
    }

    @Test
    public void statusChangesAreUploadedForTheCachedUserUntilUnsubscribed() throws Exception {
        pairBindAndSignIn();
        // The events are uploaded with deviceType 1 for battery, 3 for charging and 2 for wear.
        // Each carries its status value and the userId cached by uploadHWLog.
        List<String> out = run("SportModule.subscribeBattery", "SportModule.subscribeChargeStatus", "SportModule.subscribeWearStatus",
                raise("batteryLevel", "{\"batteryLevel\":35}"), raise("chargeStatus", "{\"chargeStatus\":1}"), raise("wearStatus", "{\"wearStatus\":0}"));
        assertEquals(3, count(out, "{\"msg\":\"success\",\"code\":200}"));
        assertEquals(Arrays.asList("/device/status {\"deviceType\":1,\"status\":35,\"userId\":\"u1\"}",
                "/device/status {\"deviceType\":3,\"status\":1,\"userId\":\"u1\"}",
                "/device/status {\"deviceType\":2,\"status\":0,\"userId\":\"u1\"}"), awaitPosts(3));
        run("SportModule.unSubscribeBattery", "SportModule.unSubscribeChargeStatus", "SportModule.unSubscribeWearStatus",
                raise("batteryLevel", "{\"batteryLevel\":30}"), raise("chargeStatus", "{\"chargeStatus\":0}"), raise("wearStatus", "{\"wearStatus\":1}"));
        // Still three posts: no event raised after the unsubscribes was uploaded.
        assertEquals(3, AppServer.posts().size());
    }

    @Test
    public void alarmEventsAreUploadedAsEventListsUntilUnsubscribed() throws Exception {
        pairBindAndSignIn();
        // Each alarm is posted as a one-element list, with warningType 1 for SOS, 2 for a fall and
        // 3 for a heart-rate alarm. The heart rate itself is not sent.
        List<String> out = run("SportModule.subscribeSOSEvent", "SportModule.subscribeFallDetectEvent", "SportModule.subscribeHeartRateAlarm",
                raise("SOSEvent", "{}"), raise("fallDetectEvent", "{}"), raise("heartRateAlarmEvent", "{\"heartRate\":182}"));
        assertEquals(3, count(out, "{\"msg\":\"success\",\"code\":200}"));
        assertEquals(Arrays.asList("/device/event [{\"userId\":\"u1\",\"warningType\":1}]",
                "/device/event [{\"userId\":\"u1\",\"warningType\":2}]",
                "/device/event [{\"userId\":\"u1\",\"warningType\":3}]"), awaitPosts(3));
        run("SportModule.unSubscribeSOSEvent", "SportModule.unSubscribeFallDetectEvent", "SportModule.unSubscribeHeartRateAlarm",
                raise("SOSEvent", "{}"), raise("fallDetectEvent", "{}"), raise("heartRateAlarmEvent", "{}"));
        assertEquals(3, AppServer.posts().size());
    }

    @Test
    public void refusedUploadIsOnlyLoggedAndLaterEventsStillGo() throws Exception {
        pairBindAndSignIn();
        run("SportModule.subscribeSOSEvent");
        // While refusing, the server answers 500. The upload fails, it is only logged, and nothing
        // is recorded as posted.
        AppServer.refuse(true);
        run(raise("SOSEvent", "{}"));
        // The failed upload is asynchronous, so the loop waits for up to ten quiet periods for its
        // log line before checking.
        for (int i = 0; i < 10 && count(host.output(), "server 500 /device/event") == 0; i++) {
            host.waitForQuiet();
        }
        assertEquals(1, count(host.output(), "server 500 /device/event"));
        assertEquals(0, AppServer.posts().size());
        AppServer.refuse(false);
        // The subscription survives the failure, and the next event is uploaded once the server
        // accepts again.
        run(raise("SOSEvent", "{}"));
        assertEquals(1, awaitPosts(1).size());
    }

    @Test
    public void unSubscribingWhatWasNeverSubscribedFails() throws Exception {
        pairAndBind();
        // The failure answer carries code 1 and names the batteryLevel item, not code 500.
        assertPrinted(run("SportModule.unSubscribeBattery"), "{\"msg\":\"not subscribed to batteryLevel\",\"code\":1}");
    }

    @Test
    public void sendTestAnswers() throws Exception {
        assertPrinted(run("SportModule.sendTest {}"), "<- SportModule.sendTest#1 {\"code\":\"插件 sendTest 调用成功\"}");
    }
}
