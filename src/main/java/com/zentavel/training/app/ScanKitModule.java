/*
 * Exposes a barcode scan that a uni-app page can call from JavaScript. scanKit stores the
 * callback, asks for the scan permissions and starts the HMS scanner. onActivityResult then sends
 * the scanned text back through that stored callback, so scanKit must run before any result can be
 * reported.
 */
package com.zentavel.training.app;

import android.app.Activity;
import android.content.Intent;

import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class ScanKitModule extends AbstractModule {
    /**
     * Ties the scanner's result back to this module; results with any other request code are
     * ignored here.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 1;
    /**
     * Shared between scanKit and onActivityResult; each scanKit call replaces it, so only the
     * latest caller receives the result.
     */
    private UniJSCallback scanCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN_ONE) {
            // A cancelled scan delivers no result intent
            HmsScan hmsScan = data != null ? (HmsScan) data.getParcelableExtra("SCAN_RESULT") : null;
            // When there is no scan result, an empty string is still sent back as an ok result.
            String result = hmsScan != null ? hmsScan.getOriginalValue() : "";
            if (null != this.scanCallback) {
                this.scanCallback.invoke(JsonResultGen.ok("识别成功", result));
            }
        }
    }

    @UniJSMethod(uiThread = true)
    public void scanKit(final UniJSCallback scanCallback) {
        this.scanCallback = scanCallback;
        // The scan is started from the Runnable handed to the permission request rather than
        // directly.
        requestPermissions4code(getScanKitPermissions(), new Runnable() {
            @Override
            public void run() {
                ScanUtil.startScan((Activity) mUniSDKInstance.getContext(), REQUEST_CODE_SCAN_ONE, new HmsScanAnalyzerOptions.Creator().create());
            }
        });
    }
}
