/*
 * Drives the health kit module's sport session and account calls through the host, with
 * HealthAppSimulator recording each session. A session opens with startSport, gets samples from
 * the move stub, then is paused, resumed and stopped; a registered callback receives each sample
 * as a 202 answer and state changes as 203 answers, all under registerSportData's call number.
 * Finished sessions are read back by queryWorkout, and the remaining tests cover signIn and the
 * screens that open the health app link.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.hihealthkit.data.store.HealthAppSimulator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class HealthKitModuleTest extends HostTestBase {
    private static final String MOVE = "stub com.huawei.hihealthkit.data.store.HealthAppSimulator.move ";
    /**
     * One sample of 300 s, 1000 m, 900 steps, 70 kcal, heart rate 140 and altitude 20; the
     * expected values below derive from these.
     */
    private static final String STRETCH = MOVE + "{\"seconds\":300,\"distance\":1000,\"steps\":900,\"calorie\":70,\"heartRate\":140,\"altitude\":20}";
    private static final String PERSON = "com.huawei.hms.support.account.HuaweiIdSimulator.";
    private static final String LINK = "huaweischeme://healthapp/oauth/thirdPartyAccountAuth?app_id=YOUR_APP_ID";

    @Test
    public void registeredCallbackGetsSamplesAndStates() throws Exception {
        List<String> out = run("HealthKitModule.registerSportData", "HealthKitModule.startSport 2", STRETCH,
                "HealthKitModule.pauseSport", "HealthKitModule.resumeSport", "HealthKitModule.stopSport");
        assertPrinted(out, "<- HealthKitModule.registerSportData#1 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- HealthKitModule.registerSportData#1 {\"msg\":\"实时运动数据\",\"code\":202");
        // The sample travels as a JSON string inside data, so its quotes print escaped. Derived
        // values match the sample: 300 s per 1000 m is pace 300, 1000 m in 300 s is 12 km/h, and
        // 900 steps in 5 minutes is 180 per minute.
        for (String field : new String[]{"distance\\\":1000", "duration\\\":300", "heartRate\\\":140", "totalSteps\\\":900",
                "calorie\\\":70", "pace\\\":300", "speed\\\":12", "rate\\\":180", "state\\\":2"}) {
            assertPrinted(out, field);
        }
        for (String state : new String[]{"1", "3", "4"}) {
            assertPrinted(out, "<- HealthKitModule.registerSportData#1 {\"msg\":\"状态\",\"code\":203,\"data\":\"" + state + "\"}");
        }
    }

    @Test
    public void unregisteredCallbackGetsNoMoreSamples() throws Exception {
        List<String> out = run("HealthKitModule.registerSportData", "HealthKitModule.unregisterSportData",
                "HealthKitModule.startSport 1", STRETCH);
        assertPrinted(out, "<- HealthKitModule.unregisterSportData#2 {\"msg\":\"success\",\"code\":200}");
        // Only the immediate answer of registerSportData prints; after unregistering, neither the
        // start nor the sample adds a line under #1.
        assertEquals(1, count(out, "<- HealthKitModule.registerSportData#1"));
    }

    @Test
    public void startSportMapsTypesToSportTypes() throws Exception {
        // Indexed by type - 1; stopSport after each start keeps the next start from failing as a
        // repeated call.
        int[] expected = {257, 258, 259, 264, 273, 274, 265};
        for (int type = 1; type <= 7; type++) {
            assertPrinted(run("HealthKitModule.startSport " + type), "{\"msg\":\"success\",\"code\":200}");
            assertEquals(expected[type - 1], HealthAppSimulator.sportType());
            run("HealthKitModule.stopSport");
        }
    }

    @Test
    public void startSportFallsBackTo279() throws Exception {
        for (String type : new String[]{"0", "9"}) {
            run("HealthKitModule.startSport " + type);
            assertEquals(279, HealthAppSimulator.sportType());
            run("HealthKitModule.stopSport");
        }
    }

    @Test
    public void pauseResumeAndStopMoveTheSession() throws Exception {
        List<String> out = run("HealthKitModule.startSport 1", "HealthKitModule.pauseSport", STRETCH,
                "HealthKitModule.resumeSport", STRETCH, "HealthKitModule.stopSport", STRETCH);
        assertPrinted(out, "<- HealthKitModule.pauseSport#2 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- HealthKitModule.resumeSport#3 {\"msg\":\"success\",\"code\":200}");
        assertPrinted(out, "<- HealthKitModule.stopSport#4 {\"msg\":\"success\",\"code\":200}");
        // Each move stub prints its result: the samples sent while paused and after stopping
        // report false, only the one after resuming reports true.
        assertEquals(2, count(out, "= false"));
        assertEquals(1, count(out, "= true"));
    }

    @Test
    public void failuresCarryTheHealthAppCodeAndTheTableText() throws Exception {
        // pauseSport with no session fails with code 1; the second startSport (#3) meets the
        // running session and fails with code 101.
        List<String> out = run("HealthKitModule.pauseSport", "HealthKitModule.startSport 1", "HealthKitModule.startSport 2");
        assertPrinted(out, "<- HealthKitModule.pauseSport#1 {\"msg\":\"调用失败\",\"code\":1}");
        assertPrinted(out, "<- HealthKitModule.startSport#3 {\"msg\":\"重复调用\",\"code\":101}");
    }

    @Test
    public void queryWorkoutHandsTodaysWorkoutsToTheHostThenAnswersOk() throws Exception {
        for (String type : new String[]{"2", "1", "3"}) {
            // Two module calls per round make queryWorkout call #7; the second sample raises
            // altitude from 20 to 35, giving totalAltitude 15.
            run("HealthKitModule.startSport " + type, STRETCH, STRETCH.replace(":20}", ":35}"), "HealthKitModule.stopSport");
        }
        List<String> out = run("HealthKitModule.queryWorkout");
        for (String mode : new String[]{"2", "1", "3"}) {
            // Two identical samples give 1800 steps, 2000 m, 600000 ms and 140 kcal; averageSpeed
            // is 2000 m over 600 s and stepDistance 2000 over 1800 steps.
            assertPrinted(out, "kit " + mode + " [{\"averageHeartRate\":140,\"averageSpeed\":3.3333333333333335,\"averageStepRate\":180,"
                    + "\"averagepace\":300.0,\"dataSource\":1,");
            assertPrinted(out, "\"step\":1800,\"stepDistance\":1.1111111111111112,\"totalAltitude\":15.0,\"totalCalories\":140,"
                    + "\"totalDistance\":2000,\"totalTime\":600000,\"totaldescent\":0.0,\"workoutType\":" + mode + "}]");
        }
        assertEquals(1, count(out, "<- HealthKitModule.queryWorkout#7 {\"msg\":\"success\",\"code\":200}"));
    }

    @Test
    public void queryWithoutAListFailsWithCodeZero() throws Exception {
        List<String> out = run("HealthKitModule.queryWorkout");
        // With no sessions recorded, three failures with code 0 print and no "kit" line reaches
        // the host.
        assertEquals(3, count(out, "<- HealthKitModule.queryWorkout#1 {\"msg\":\"调用失败\",\"code\":0}"));
        assertEquals(0, count(out, "kit "));
    }

    @Test
    public void signInAsksThePersonThenSucceedsSilently() throws Exception {
        List<String> out = run("stub " + PERSON + "setAccount [\"person-1\"]", "HealthKitModule.signIn [[\"sport.read\"]]",
                "activity -1 " + PERSON + "consent", "HealthKitModule.signIn [[\"sport.read\"]]");
        assertPrinted(out, "activity #Intent;action=com.huawei.hms.account.SIGN_IN;");
        assertPrinted(out, "<- HealthKitModule.signIn#1 {\"msg\":\"success\",\"code\":200,\"data\":[\"sport.read\"]}");
        assertPrinted(out, "<- HealthKitModule.signIn#2 {\"msg\":\"success\",\"code\":200,\"data\":[\"sport.read\"]}");
        // Only lines after the last echoed signIn input are searched, so the first call's sign-in
        // screen does not count.
        assertEquals(0, count(out.subList(out.lastIndexOf("> HealthKitModule.signIn [[\"sport.read\"]]") + 1, out.size()), "activity #"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Token")));
    }

    @Test
    public void cancelledSignInFails() throws Exception {
        List<String> out = run("stub " + PERSON + "setAccount [\"person-1\"]", "HealthKitModule.signIn [[\"sport.read\"]]",
                "activity 0 " + PERSON + "refuse");
        assertPrinted(out, "<- HealthKitModule.signIn#1 {\"msg\":\"fail\",\"code\":500}");
    }

    @Test
    public void authorizedOpensTheHealthAppLink() throws Exception {
        run("HealthKitModule.authorized");
        Intent started = shadowOf(host.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(LINK, started.getDataString());
    }

    @Test
    public void createDataSyncOpensTheSyncScreen() throws Exception {
        assertPrinted(run("QueryDataModule.createDataSync {}"), "<- QueryDataModule.createDataSync#1 {\"msg\":\"success\",\"code\":200}");
        Intent started = shadowOf(host.getActivity()).getNextStartedActivity();
        // The started intent is replayed into a HealkitActivity so bn1 can be checked to open the
        // link and back_home to finish the screen.
        HealkitActivity screen = Robolectric.buildActivity(HealkitActivity.class, started).setup().get();
        screen.findViewById(R.id.bn1).performClick();
        assertEquals(LINK, shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.back_home).performClick();
        assertTrue(screen.isFinishing());
    }
}
