// Stand-in for the wear SDK's service side (not served): a blood oxygen (SpO2, percent) sample.
package com.huawei.health.industry.service.entity.dailyhealthdata;

import com.huawei.health.industry.service.entity.BaseSampleData;

public class BloodOxygenSamplePoint extends BaseSampleData {
    private int spo2;

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }
}
