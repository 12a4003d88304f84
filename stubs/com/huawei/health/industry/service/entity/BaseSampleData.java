// Stand-in for the wear SDK's service side (not served): a sample of daily health data, from its start time (epoch seconds).
package com.huawei.health.industry.service.entity;

public class BaseSampleData {
    private long startTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
