// Stand-in for the wear SDK's service side (not served): the state and samples of one device's daily-health sync.
package com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth;

import com.huawei.health.industry.service.entity.BaseSampleData;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DailyHealthCache {
    /** The asked time ranges {start, end}, epoch seconds. */
    public final List<long[]> timeIntersections;
    public final Map<String, List<BaseSampleData>> samples = new ConcurrentHashMap<>();
    public boolean isSyncing = true;
    public boolean isValidCache;
    public boolean isTotalFrameReceived;
    public boolean isIntensiveFrameReceived;
    public int totalCount;
    public int currentFrameIndex;
    public int totalIntensiveCount;
    public int currentIntensiveIndex;

    public DailyHealthCache(List<long[]> timeIntersections) {
        this.timeIntersections = new CopyOnWriteArrayList<>(timeIntersections);
    }
}
