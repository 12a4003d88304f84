/*
 * Drives the screen module through the host. Start asks for a permission, then for capture
 * consent, which the CONSENT step answers under request code 500. A "services" step then runs the
 * foreground recording service the module started. The recorder is reached by reflection on the
 * host's service map and on the service's private fields, so these tests depend on those field
 * names. Stop answers the output path and releases the recorder. A second start ends the running
 * recording before making a new one.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.media.MediaRecorder;

import com.zentavel.training.app.example.Host;
import com.zentavel.training.app.sev.ScreenRecordService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ScreenModuleTest extends HostTestBase {
    private static final String START = "ScreenModule.startScreen [720,1280]";
    /**
     * Request code 500 with -1 (RESULT_OK) grants consent. The screenCapture stub supplies the
     * result data; "result 500 0" in declinedConsentStartsNoService is the refusal.
     */
    private static final String CONSENT = "result 500 -1 stub com.zentavel.training.app.example.Host.screenCapture";

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException here.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The recording service the host runs and its recorder. */
    private ShadowMediaRecorder recorder() throws Exception {
        // The host keeps its running services by class name. get() on the controller gives the
        // live service, which exists only after a "services" step has run it.
        ScreenRecordService service = (ScreenRecordService) ((Map<?, ServiceController<?>>) field(host, "services"))
                .get(ScreenRecordService.class.getName()).get();
        // The launcher icon on the last foreground notification shows that the service went to the
        // foreground before recording.
        assertEquals(R.drawable.ic_launcher, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        assertNotNull("the screen mirrored into the recorder", field(service, "mVirtualDisplay"));
        return shadowOf((MediaRecorder) field(service, "mMediaRecorder"));
    }

    @Test
    public void startScreenAsksConsentThenRecordsInTheForeground() throws Exception {
        List<String> out = run(START, "grant", CONSENT, "services");
        assertPrinted(out, "<- ScreenModule.startScreen#1 {\"msg\":\"开始录屏\",\"code\":200}");
        ShadowMediaRecorder recorder = recorder();
        assertEquals(ScreenModule.path, recorder.getOutputPath());
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        // Bit rate is width × 2 × height: 720 × 2 × 1280 = 1,843,200.
        assertEquals(720 * 2 * 1280, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    }

    @Test
    public void stopScreenStopsTheServiceAndAnswersThePath() throws Exception {
        run(START, "grant", CONSENT, "services");
        ShadowMediaRecorder recorder = recorder();
        List<String> out = run("ScreenModule.stopScreen", "services");
        assertPrinted(out, "<- ScreenModule.stopScreen#2 {\"msg\":\"录屏成功\",\"code\":200,\"data\":\"" + recorder.getOutputPath() + "\"}");
        assertPrinted(out, "service stopped .sev.ScreenRecordService");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void aSecondStartEndsTheRunningRecordingFirst() throws Exception {
        run(START, "grant", CONSENT, "services");
        ShadowMediaRecorder first = recorder();
        // No grant step this time. Permission was granted earlier in the test, so only consent is
        // answered before the service runs again.
        run(START, CONSENT, "services");
        // The first recorder must already be released when the new one records, so two recordings
        // never run at once.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.getState());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());
    }

    @Test
    public void aRestartWithNoIntentStopsTheService() {
        ScreenRecordService service = Robolectric.buildService(ScreenRecordService.class).create().get();
        // A restart with a null intent returns START_NOT_STICKY, and the service stops itself
        // rather than waiting for a recording that was never asked for.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedPermissionAnswersNotGranted() throws Exception {
        assertPrinted(run(START, "deny"), "<- ScreenModule.startScreen#1 {\"msg\":\"权限未打开\",\"code\":500}");
    }

    @Test
    public void declinedConsentStartsNoService() throws Exception {
        // Result code 0 refuses consent. The answer is code 500 and no "service started" line
        // appears even after a services step.
        List<String> out = run(START, "grant", "result 500 0", "services");
        assertPrinted(out, "<- ScreenModule.startScreen#1 {\"msg\":\"取消录屏\",\"code\":500}");
        assertEquals(0, count(out, "service started"));
    }

    @Test
    public void stopScreenBeforeRecordingFails() throws Exception {
        // With nothing recording, stop answers code 500 with no path.
        assertPrinted(run("ScreenModule.stopScreen"), "<- ScreenModule.stopScreen#1 {\"msg\":\"录屏失败\",\"code\":500}");
    }
}
