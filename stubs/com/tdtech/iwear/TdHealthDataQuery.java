// Stand-in for the TD wear SDK (not served): the TD extended query (time window), a plain bean.
package com.tdtech.iwear;

public class TdHealthDataQuery {
    private long startTime;
    private long endTime;

    public TdHealthDataQuery() {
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
