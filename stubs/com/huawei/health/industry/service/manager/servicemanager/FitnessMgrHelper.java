// Stand-in for the wear SDK's service side (not served): the daily-health sync threads and the parsing tables of the fitness manager.
package com.huawei.health.industry.service.manager.servicemanager;

import android.text.TextUtils;

import com.huawei.health.industry.service.entity.dailyhealthdata.FitnessSamplePoint;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthCache;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthSyncCacheMgr;
import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.datatypes.TlvFather;
import com.huawei.hwcommonmodel.utils.CommonUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class FitnessMgrHelper {
    /** Byte length of each parameter type of a sample point, in the order the values follow the bitmap. */
    public static final Map<Integer, Integer> paramLengths = new ConcurrentSkipListMap<>();
    /** The sample types a sample point parses into. */
    public static final List<String> sampleTypes = List.of("fitness", "heartRate", "spo2");
    private static final FitnessMgrHelper INSTANCE = new FitnessMgrHelper();

    /** The running daily-health sync of each device id. */
    public final Map<String, SyncThread> syncThreads = new ConcurrentHashMap<>();

    public static FitnessMgrHelper getInstance() {
        return INSTANCE;
    }

    /**
     * An intensive frame (7.32): frame number (tag 2), start time (tag 3, epoch seconds) and one exercise intensity
     * a minute (tag 4), cached as "intensity" samples. A repeated frame is ignored; the last frame finishes the sync.
     */
    public void processIntensiveFrameData(String deviceId, TlvFather tlvFather) {
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        DailyHealthCache cache = cacheMgr.getCache(deviceId);
        SyncThread syncThread = TextUtils.isEmpty(deviceId) ? null : syncThreads.get(deviceId);
        if (cache == null || syncThread == null) {
            LogUtil.error("FitnessMgrHelper", "no sync running in processIntensiveFrameData.");
            return;
        }
        List<Tlv> tlvList = tlvFather.getTlvList();
        if (TlvUtils2.getIntValueByTag(tlvList, 2) < cache.currentIntensiveIndex) {
            LogUtil.warn("FitnessMgrHelper", "Repeat intensive frame.");
            return;
        }
        syncThread.setReceived(Boolean.TRUE);
        long startTime = CommonUtil.parseLongByRadix(TlvUtils2.getTlvByTag(tlvList, 3).getValue());
        byte[] intensities = HEXUtils.hexToBytes(TlvUtils2.getTlvByTag(tlvList, 4).getValue());
        for (int minute = 0; minute < intensities.length; minute++) {
            FitnessSamplePoint point = new FitnessSamplePoint();
            point.setStartTime(startTime + minute * 60L);
            point.setExerciseIntensity(intensities[minute] & 0xFF);
            cacheMgr.addSampleData(deviceId, "intensity", point);
        }
        cache.currentIntensiveIndex++;
        if (cache.currentIntensiveIndex >= cache.totalIntensiveCount) {
            syncThread.stopTimeout();
            syncThread.finishSync();
        }
    }
}
