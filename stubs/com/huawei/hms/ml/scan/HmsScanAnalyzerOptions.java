// Stand-in for HMS scan (not served): options of the scanning screen, built by its Creator (the defaults: every code type).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    private HmsScanAnalyzerOptions() {
    }

    public static class Creator {
        public Creator() {
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
