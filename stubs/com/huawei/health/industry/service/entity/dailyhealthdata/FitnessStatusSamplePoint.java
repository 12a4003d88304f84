// Stand-in for the wear SDK's service side (not served): a period in one activity status (its type, start, seconds).
package com.huawei.health.industry.service.entity.dailyhealthdata;

import com.huawei.health.industry.service.entity.BaseSampleData;

public class FitnessStatusSamplePoint extends BaseSampleData {
    private int type = -1;
    private int duration;

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** A point without a status type or without a period is dropped. */
    public boolean isNeedFilter() {
        return type < 0 || duration <= 0;
    }
}
