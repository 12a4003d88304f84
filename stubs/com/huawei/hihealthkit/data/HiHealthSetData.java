// Stand-in for HMS Health Kit (not served): one stored record (a workout), its start time and its named values.
package com.huawei.hihealthkit.data;

import java.util.HashMap;
import java.util.Map;

public class HiHealthSetData {
    private final long startTime;
    private final Map<String, Object> map;

    public HiHealthSetData(long startTime, Map<String, Object> map) {
        this.startTime = startTime;
        this.map = map == null ? new HashMap<String, Object>() : new HashMap<>(map);
    }

    public long getStartTime() {
        return startTime;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return "HiHealthSetData{startTime=" + startTime + ", map=" + map + "}";
    }
}
