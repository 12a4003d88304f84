// Stand-in for HMS scan (not served): opens the scanning screen; the text the camera reads comes from the host as the screen's result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public final class ScanUtil {
    /** Extra of the result intent holding the HmsScan. */
    public static final String RESULT = "SCAN_RESULT";
    public static final String ACTION_SCAN = "com.huawei.hms.hmsscankit.SCAN";
    public static final int SUCCESS = 0;

    private ScanUtil() {
    }

    /** Starts the scanning screen for a result with requestCode. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        // Options are ignored here, unlike HMS, where they limit which code types the scanning
        // screen reads.
        activity.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
        return SUCCESS;
    }

    /** Control surface: the result intent of a scan that read text. */
    public static Intent resultOf(String text) {
        return new Intent().putExtra(RESULT, new HmsScan(text));
    }
}
