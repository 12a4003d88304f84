/*
 * Checks the scan call on the host activity. The call asks for the camera permission and starts
 * the scanner for a result. The scanner's result is then answered to the page: the text that was
 * read, or an empty string with the same success code when the scan is cancelled.
 */
package com.zentavel.training.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.huawei.hms.hmsscankit.ScanUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.List;

public class ScanKitModuleTest extends HostTestBase {

    @Test
    public void scanKitOpensTheScannerAndAnswersTheTextReadOrEmptyWhenCancelled() throws Exception {
        run("ScanKitModule.scanKit", "grant");
        assertTrue(Arrays.asList(shadowOf(host.getActivity()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        IntentForResult scanner = shadowOf(host.getActivity()).getNextStartedActivityForResult();
        assertEquals(ScanUtil.ACTION_SCAN, scanner.intent.getAction());
        // One run: -1 (Activity.RESULT_OK) plus the resultOf stub gives CODE-42 to call #1. The
        // second scanKit, #2, reuses the same request code, and 0 (RESULT_CANCELED) still answers
        // code 200, with data "".
        List<String> out = run("result " + scanner.requestCode + " -1 stub com.huawei.hms.hmsscankit.ScanUtil.resultOf [\"CODE-42\"]",
                "ScanKitModule.scanKit", "result " + scanner.requestCode + " 0");
        assertPrinted(out, "<- ScanKitModule.scanKit#1 {\"msg\":\"识别成功\",\"code\":200,\"data\":\"CODE-42\"}");
        assertPrinted(out, "<- ScanKitModule.scanKit#2 {\"msg\":\"识别成功\",\"code\":200,\"data\":\"\"}");
    }
}
