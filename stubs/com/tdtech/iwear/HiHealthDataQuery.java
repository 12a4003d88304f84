// Stand-in for the TD wear SDK (not served): a health data query (sample type and time window), a plain bean.
package com.tdtech.iwear;

public class HiHealthDataQuery {
    private int sampleType;
    private long startTime;
    private long endTime;

    public HiHealthDataQuery() {
    }

    public int getSampleType() {
        return sampleType;
    }

    public void setSampleType(int sampleType) {
        this.sampleType = sampleType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
