// Stand-in for the wear SDK's service side (not served): a heart-rate sample.
package com.huawei.health.industry.service.entity.dailyhealthdata;

import com.huawei.health.industry.service.entity.BaseSampleData;

public class HeartRateSamplePoint extends BaseSampleData {
    private int heartRate;

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
