// Stand-in for the wear SDK's service side (not served): the daily-health sync caches by device id.
package com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth;

import android.text.TextUtils;

import com.huawei.health.industry.service.entity.BaseSampleData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DailyHealthSyncCacheMgr {
    public final Map<String, DailyHealthCache> cacheMap = new ConcurrentHashMap<>();

    public static class Holder {
        public static final DailyHealthSyncCacheMgr INSTANCE = new DailyHealthSyncCacheMgr();
    }

    public DailyHealthCache getCache(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? null : cacheMap.get(deviceId);
    }

    public void increaseFrameIndex(String deviceId) {
        DailyHealthCache cache = getCache(deviceId);
        if (cache != null) {
            cache.currentFrameIndex++;
        }
    }

    public boolean isAllFramesReceived(String deviceId) {
        DailyHealthCache cache = getCache(deviceId);
        return cache != null && cache.currentFrameIndex >= cache.totalCount;
    }

    /** The time (epoch seconds) lies after every asked time range. */
    public boolean isAfterQueryEndTime(String deviceId, long time) {
        DailyHealthCache cache = getCache(deviceId);
        if (cache == null) {
            return false;
        }
        for (long[] range : cache.timeIntersections) {
            if (range.length == 2 && time <= range[1]) {
                return false;
            }
        }
        return true;
    }

    public void addSampleData(String deviceId, String sampleType, BaseSampleData sampleData) {
        DailyHealthCache cache = getCache(deviceId);
        if (cache != null) {
            cache.samples.computeIfAbsent(sampleType, key -> new CopyOnWriteArrayList<>()).add(sampleData);
        }
    }
}
