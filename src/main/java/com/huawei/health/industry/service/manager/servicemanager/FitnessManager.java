/*
 * Sends setting commands to a connected wearable, then turns the device's TLV replies into client
 * callbacks and cached daily-health samples. Each setter validates its input, looks up the device
 * identify and sends a TLV payload. It then stores the client callback in callbacks under a
 * CallbackIndex of device id and command id; onDataReceived rebuilds the same key from the reply's
 * command id and reports through that stored callback. Daily-health sync is a chain driven by the
 * per-device SyncThread: a total-frame reply queues one FrameRequestTask per frame, each frame
 * reply adds parsed samples to DailyHealthSyncCacheMgr, and the last frame ends the sync or queues
 * a finish task. Update-event replies go to subscribers held in eventParams and in the workout and
 * dictionary managers. The DailyHealthCache and SyncThread for a device must exist before any
 * frame reply arrives.
 */
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.devicesdk.entity.ExternalDeviceCapability;
import com.huawei.devicesdk.util.CollectionUtils;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.entity.BaseSampleData;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.entity.HeartRateZone;
import com.huawei.health.industry.service.entity.SedentaryReminder;
import com.huawei.health.industry.service.entity.dailyhealthdata.BloodOxygenSamplePoint;
import com.huawei.health.industry.service.entity.dailyhealthdata.FitnessSamplePoint;
import com.huawei.health.industry.service.entity.dailyhealthdata.FitnessStatusSamplePoint;
import com.huawei.health.industry.service.entity.dailyhealthdata.HeartRateSamplePoint;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthCache;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthFinishTask;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthSyncCacheMgr;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.FrameRequestTask;
import com.huawei.health.industry.service.manager.servicemanager.opendata.workout.WorkoutDataSyncMgr;
import com.huawei.health.industry.service.utils.DataTypeConstants;
import com.huawei.health.industry.service.wearlink.WearLinkClient;
import com.huawei.health.industry.service.wearlink.engine.P2pSessionConfig;
import com.huawei.hwcommonmodel.capability.DeviceCapability;
import com.huawei.hwcommonmodel.datatypes.Tlv;
import com.huawei.hwcommonmodel.datatypes.TlvFather;
import com.huawei.hwcommonmodel.utils.CapabilityUtils;
import com.huawei.hwcommonmodel.utils.CommonUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.unitedevice.constant.WearEngineModule;
import com.huawei.unitedevice.entity.UniteDevice;
import com.huawei.unitedevice.p2p.P2pReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运动相关类
 *
 */
public class FitnessManager implements FitnessService {
    /**
     * Dispatches one reply by the command id held in byte 1. The CallbackIndex built from the
     * device id and that command id is the same key the setters below pass to saveCallback, so a
     * reply carrying command 36 finds the callback stored by setBloodOxygenSwitch. Every command
     * id a setter in this class saves under (7, 19, 22, 23, 28, 29, 33, 34, 36, 37) falls in the
     * first case group and is answered through notifyConfigResult.
     */
    @Override
    public void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
        LogUtil.info("FitnessMgr", "onDataReceived");
        // Payloads under 4 bytes are dropped before any parsing, so byte 1 is always present when
        // it is read.
        if (data.length < 4) {
            LogUtil.error("FitnessMgr", "device info or data info invalid in onDataReceived.");
            return;
        }
        // The byte is sign-extended to int, so a command id above 127 becomes negative and ends in
        // the default branch.
        int commandId = data[1];
        String deviceId = deviceInfo.getWearEngineDeviceId();
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, commandId);
        // The payload is parsed once. Some branches read the top-level TLV list of this tree and
        // others read its nested containers.
        TlvFather tlvFather = TlvUtils2.parseTlvFather(callbackIndex, data, callbacks, true);
        List<Tlv> tlvList = tlvFather.getTlvList();
        switch (commandId) {
            case 7:
            case 9:
            case 19:
            case 22:
            case 23:
            case 28:
            case 29:
            case 33:
            case 34:
            case 36:
            case 37:
                // All configuration acknowledgements share this one handler. The 7 passed here
                // matches the first id every setter passes to sendCommand.
                TlvUtils2.notifyConfigResult(callbacks, 7, callbackIndex, tlvList, true);
                break;
            case 6:
                processActiveReminder(callbackIndex, tlvFather);
                break;
            case 15:
                notifyUpdateEvent(callbackIndex, tlvList);
                break;
            case 32:
                // Frame requests for command 32 are queued by processTotalIntensiveFrameData after
                // a command 31 reply, and the replies to them are handled here.
                FitnessMgrHelper.getInstance().processIntensiveFrameData(deviceId, tlvFather);
                break;
            case 10:
            case 12:
                // Commands 10 and 12 carry a frame count. The per-frame replies come back as 11
                // and 13, which are one above each.
                processTotalFrameData(deviceId, commandId, tlvFather);
                break;
            case 11:
            case 13:
                processFrameData(deviceId, commandId, tlvFather);
                break;
            case 31:
                processTotalIntensiveFrameData(deviceId, tlvFather);
                break;
            default:
                LogUtil.warn("FitnessMgr", "unsupported commandId");
                break;
        }
    }

    /**
     * Reports the reply to command 6 to the callbacks stored under that key. Only the first nested
     * container is read. Its TLVs are converted to JSON, and on success that JSON text itself is
     * sent as the message. If the conversion gives empty text or lacks the sedentaryReminderSwitch
     * field, the client gets INNER_ERR instead.
     */
    private void processActiveReminder(CallbackIndex callbackIndex, TlvFather tlvFather) {
        List<TlvFather> tlvFatherList = tlvFather.getTlvFatherList();
        if (tlvFatherList == null || tlvFatherList.isEmpty()) {
            LogUtil.error("FitnessMgr", "failed to get tlv list in processActiveReminder.");
            return;
        }
        // 二级
        List<Tlv> tlvList = tlvFatherList.get(0).getTlvList();
        if (tlvList == null || tlvList.isEmpty()) {
            LogUtil.error("FitnessMgr", "failed to get tlv list in processActiveReminder.");
            return;
        }
        int errCode = RtnMsg.SUCCESS.getCode();
        String errMsg = TlvUtils2
            .convertTlvToJson(7, 6, tlvList);
        if (TextUtils.isEmpty(errMsg) || !errMsg.contains("sedentaryReminderSwitch")) {
            LogUtil.error("FitnessMgr", "device returned invalid info in processActiveReminder.");
            RtnMsg msg = RtnMsg.INNER_ERR;
            errCode = msg.getCode();
            errMsg = msg.getMessage();
        }
        // fitness callback
        TlvUtils2
            .notifyCallback(callbacks, callbackIndex, errCode, errMsg, true);
    }

    /**
     * Reads the action field from the reply JSON, with -1 when it is absent. Actions 1, 2 and 3
     * notify this device's daily-health subscribers with NEW_EVENT_REPORT. Action 8 starts the
     * workout and blood-pressure follow-up queries. Any other action, including -1, is ignored.
     */
    private void notifyUpdateEvent(CallbackIndex callbackIndex, List<Tlv> tlvList) {
        String deviceId = callbackIndex.getDeviceId();
        int typeId = TlvUtils2.getJsonInt(
            TlvUtils2.convertTlvToJson(7, 15, tlvList), "action", -1);
        if (typeId != 1 && typeId != 2 && typeId != 3) {
            if (typeId == 8) {
                LogUtil.info("FitnessMgr", "get single exercise data");
                notifyWorkoutUpdateEventFromWear(deviceId);
                notifyBloodPressUpdateEventFromWear(deviceId);
            }
        } else {
            LogUtil.info("FitnessMgr", "get daily health data");
            // The empty check applies only to the daily-health branch. The action 8 branch relies
            // on the checks inside each follow-up method.
            if (TextUtils.isEmpty(deviceId)) {
                LogUtil.error("FitnessMgr", "device id is empty in notifyUpdateEvent.");
                return;
            }
            // Every matching subscription is notified, not only the first. Entries for another
            // device, or whose parameters isEventInDuty rejects, are skipped. The map is a
            // ConcurrentHashMap, so entries added or removed during the loop cause no exception.
            for (Map.Entry<CallbackIndex, Map<String, String>> entry : eventParams.entrySet()) {
                CallbackIndex key = entry.getKey();
                Map<String, String> value = entry.getValue();
                if (!key.getDeviceId().equals(deviceId)
                        || !TlvUtils2.isEventInDuty(value)) {
                    continue;
                }
                // 设备端上报新的每日健康消息
                RtnMsg msg = RtnMsg.NEW_EVENT_REPORT;
                TlvUtils2.notifyCallback(
                        callbacks, key, msg.getCode(), msg.getMessage(), false);
            }
        }
    }

    /**
     * Serves the first workout subscription found for this device. If its event is in duty,
     * workout records from the last minute are queried. The result passes through
     * WorkoutRecordQueryCallback to WorkoutUpdateEventCallback, which reports to that subscriber.
     * Only one subscription per device is served because the loop stops at its first match.
     */
    private void notifyWorkoutUpdateEventFromWear(String deviceId) {
        WorkoutServiceMgr workoutServiceMgr = WorkoutServiceMgr.getInstance();
        LogUtil.info("WorkoutServiceMgr", "Enter notifyWorkoutUpdateEventFromWear.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("WorkoutServiceMgr", "deviceId is empty in notifyWorkoutUpdateEventFromWear.");
            return;
        }
        CallbackIndex subscribedIndex = null;
        for (Map.Entry<CallbackIndex, Map<String, String>> entry : workoutServiceMgr.eventParams.entrySet()) {
            if (entry.getKey().getDeviceId().equals(deviceId)) {
                subscribedIndex = entry.getKey();
                break;
            }
        }
        if (subscribedIndex == null) {
            LogUtil.info("WorkoutServiceMgr",
                    "No client subscribed workout update event in notifyWorkoutUpdateEventFromWear.");
            return;
        }
        // The duty check is made on the chosen subscription only. A second subscription for the
        // same device is never considered, even when this one is out of duty.
        if (!TlvUtils2.isEventInDuty(workoutServiceMgr.eventParams.get(subscribedIndex))) {
            LogUtil.info("WorkoutServiceMgr", "Ignore event not in duty in notifyWorkoutUpdateEventFromWear.");
            return;
        }
        WorkoutServiceMgrHelper workoutHelper = workoutServiceMgr.helper;
        WorkoutUpdateEventCallback updateCallback = new WorkoutUpdateEventCallback(workoutServiceMgr,
                subscribedIndex);
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("WorkoutServiceMgrHelper", "deviceId is empty in checkIsSupportWorkRecordUpdateEvent.");
            RtnMsg msg = RtnMsg.INNER_ERR;
            updateCallback.onResult(msg.getCode(), msg.getMessage());
            return;
        }
        // 查询最近一分钟内的运动记录
        long[] timeRange = {(System.currentTimeMillis() - 60000L) / 1000L, System.currentTimeMillis() / 1000L};
        ArrayList<long[]> timeRanges = new ArrayList<>(16);
        timeRanges.add(timeRange);
        WorkoutDataSyncMgr.Holder.INSTANCE.queryWorkoutRecords(deviceId, true, timeRanges,
                new WorkoutRecordQueryCallback(workoutHelper, updateCallback));
    }

    /**
     * Finds the dictionary subscription for the device and queries blood-pressure data of type
     * 10002 around the current time. DictionaryDataCallback gets the same subscription index and
     * type, so it can report the result to that subscriber.
     */
    private void notifyBloodPressUpdateEventFromWear(String deviceId) {
        DictionaryServiceMgr dictionaryServiceMgr = DictionaryServiceMgr.getInstance();
        LogUtil.info("DictionaryServiceMgr", "enter notifyBloodPressUpdateEventFromWear.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DictionaryServiceMgr", "invalid deviceId in notifyBloodPressUpdateEventFromWear.");
            return;
        }
        CallbackIndex subscribedIndex = dictionaryServiceMgr.getSubscribedIndex(deviceId);
        if (subscribedIndex == null) {
            LogUtil.error("DictionaryServiceMgr", "invalid subscribe in notifyBloodPressUpdateEventFromWear.");
            return;
        }
        // The window reaches 60 seconds back and 30 seconds ahead, in seconds: at
        // currentTimeMillis 1,000,000 it is [940, 1030]. Records stamped up to 30 seconds after
        // the phone's current time are therefore still included.
        long[] timeRange = {(System.currentTimeMillis() - 60000L) / 1000L,
                (System.currentTimeMillis() + 30000L) / 1000L};
        ArrayList<long[]> timeRanges = new ArrayList<>();
        timeRanges.add(timeRange);
        // 10002: 血压数据类型
        dictionaryServiceMgr.queryDictionaryData(deviceId, 10002, timeRanges,
                new DictionaryDataCallback(dictionaryServiceMgr, deviceId, subscribedIndex, 10002));
    }

    /**
     * Handles the total-frame reply for command 10 or 12. It stores the frame count in the
     * device's DailyHealthCache and queues one FrameRequestTask per frame on the device's
     * SyncThread. A sync must already have created both the cache and the SyncThread; without them
     * the reply is dropped. After the duplicate guard, a malformed payload ends the sync with
     * failSync.
     */
    private void processTotalFrameData(String deviceId, int commandId, TlvFather tlvFather) {
        FitnessMgrHelper fitnessMgrHelper = FitnessMgrHelper.getInstance();
        LogUtil.info("FitnessMgrHelper", "processTotalFrameData.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("FitnessMgrHelper", "deviceId is empty in processTotalFrameData.");
            return;
        }
        if (!DataTypeConstants.TOTAL_FRAME_COMMAND_IDS.contains(commandId)) {
            LogUtil.error("FitnessMgrHelper", "unkown dataType in processTotalFrameData.");
            return;
        }
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        DailyHealthCache currentCache = cacheMgr.getCache(deviceId);
        if (currentCache == null) {
            LogUtil.error("FitnessMgrHelper", "CurrentCache is null in processTotalFrameData.");
            return;
        }
        // The flag is set before the later checks. After the first total-frame reply for this
        // cache, every further one is ignored, whatever the first one's outcome.
        if (currentCache.isTotalFrameReceived) {
            LogUtil.warn("FitnessMgrHelper", "Repeat Frame in processTotalFrameData");
            return;
        }
        currentCache.isTotalFrameReceived = true;
        SyncThread syncThread = fitnessMgrHelper.syncThreads.get(deviceId);
        if (syncThread == null) {
            LogUtil.error("FitnessMgrHelper", "syncThread is null in processTotalFrameData, must create first.");
            return;
        }
        // The count sits in the first nested container, not in the top-level TLV list that
        // processTotalIntensiveFrameData reads.
        if (tlvFather.getTlvFatherList() != null && !tlvFather.getTlvFatherList().isEmpty()) {
            List<Tlv> tlvList = tlvFather.getTlvFatherList().get(0).getTlvList();
            if (tlvList != null && !tlvList.isEmpty()) {
                // The device is marked as having answered before the count is examined, including
                // when the count is zero.
                syncThread.setReceived(Boolean.TRUE);
                int frameCount = TlvUtils2.getIntValueByTag(tlvList, 2);
                // A zero count finishes the sync at once and queues no frame requests.
                if (frameCount == 0) {
                    LogUtil.info("FitnessMgrHelper", "no frame data need to query in processTotalFrameData.");
                    syncThread.finishSync();
                    return;
                }
                boolean isCountSet = false;
                if (TextUtils.isEmpty(deviceId)) {
                    LogUtil.error("DailyHealthDataSyncCacheMgr", "invalid deviceId in setTotalCount");
                } else {
                    DailyHealthCache cache = cacheMgr.cacheMap.get(deviceId);
                    if (cache == null) {
                        LogUtil.error("DailyHealthDataSyncCacheMgr", "current device's cache not exist.");
                    } else {
                        cache.totalCount = frameCount;
                        isCountSet = true;
                    }
                }
                // If the count could not be stored, the sync fails instead of requesting frames
                // that could never be matched against a total.
                if (!isCountSet) {
                    syncThread.failSync();
                    return;
                }
                // 逐帧查询的命令字为总帧数命令字加一
                int queryCommandId = commandId + 1;
                LogUtil.debug("FitnessMgrHelper", "processTotalFrameData getCommandId: ", queryCommandId);
                // Example: a reply to command 10 with count 3 queues FrameRequestTask indices 0, 1
                // and 2 for command 11, in ascending order.
                for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
                    syncThread.addTask(new FrameRequestTask(deviceId, frameIndex, queryCommandId));
                }
                return;
            }
            LogUtil.error("FitnessMgrHelper", "tlvList is null or empty in processTotalFrameData.");
        } else {
            LogUtil.error("FitnessMgrHelper", "invalid tlvFather in processTotalFrameData.");
        }
        // Reached only when the nested container or its TLV list is missing.
        syncThread.failSync();
    }

    /**
     * Routes a per-frame reply: 11 goes to sample-point parsing and 13 to fitness-status parsing.
     * The device's SyncThread must already exist. setReceived is called after parsing even when
     * the frame was a repeat or failed to parse.
     */
    private void processFrameData(String deviceId, int commandId, TlvFather tlvFather) {
        FitnessMgrHelper fitnessMgrHelper = FitnessMgrHelper.getInstance();
        LogUtil.info("FitnessMgrHelper", "processFrameData.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("FitnessMgrHelper", "deviceId is empty in processFrameData.");
            return;
        }
        if (!DataTypeConstants.FRAME_COMMAND_IDS.contains(commandId)) {
            LogUtil.error("FitnessMgrHelper", "unknown dataType in processFrameData.");
            return;
        }
        SyncThread syncThread = fitnessMgrHelper.syncThreads.get(deviceId);
        if (syncThread == null) {
            LogUtil.error("FitnessMgrHelper", "syncThread is null in processFrameData, must create first.");
            return;
        }
        if (commandId == 11) {
            processSamplePointFrame(deviceId, tlvFather, syncThread);
        } else {
            processFitnessStatusFrame(deviceId, tlvFather, syncThread);
        }
        syncThread.setReceived(Boolean.TRUE);
    }

    /**
     * Parses one sample-point frame into the cache. When it was the last expected frame, it stops
     * the timeout, clears isSyncing and queues a DailyHealthFinishTask. That task carries the
     * earliest start of the requested time ranges and 31, which is also the command id that
     * onDataReceived routes to processTotalIntensiveFrameData. A repeated frame returns before the
     * frame index is raised, so it is not counted twice.
     */
    private void processSamplePointFrame(String deviceId, TlvFather tlvFather, SyncThread syncThread) {
        LogUtil.info("FitnessMgrHelper", "processSamplePointFrame.");
        // 参数类型 -> 参数字节长度
        FitnessMgrHelper.paramLengths.put(1, 2);
        FitnessMgrHelper.paramLengths.put(2, 2);
        FitnessMgrHelper.paramLengths.put(3, 2);
        FitnessMgrHelper.paramLengths.put(4, 2);
        FitnessMgrHelper.paramLengths.put(5, 1);
        FitnessMgrHelper.paramLengths.put(6, 1);
        FitnessMgrHelper.paramLengths.put(8, 1);
        FitnessMgrHelper.paramLengths.put(9, 1);
        boolean isRepeatFrame = parseSamplePointFrame(deviceId, tlvFather);
        if (isRepeatFrame) {
            LogUtil.error("FitnessMgrHelper", "Repeat Frames in processSamplePointFrame.");
            return;
        }
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        // The index is raised once per accepted reply, and isAllFramesReceived is checked right
        // after it, so the check sees this frame counted.
        cacheMgr.increaseFrameIndex(deviceId);
        if (!cacheMgr.isAllFramesReceived(deviceId)) {
            LogUtil.info("FitnessMgrHelper", "daily health frame data sync not finished in processSamplePointFrame.");
            return;
        }
        LogUtil.info("FitnessMgrHelper", "daily health frame data sync finished in processSamplePointFrame.");
        // The timeout is stopped only once every frame has arrived. While frames are still
        // missing, the SyncThread timeout stays active.
        syncThread.stopTimeout();
        List<long[]> timeIntersections;
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "deviceId is empty in getIntersectionsList.");
            timeIntersections = new ArrayList<>();
        } else {
            DailyHealthCache cache = cacheMgr.cacheMap.get(deviceId);
            if (cache == null) {
                LogUtil.error("DailyHealthDataSyncCacheMgr", "invalid deviceId in getIntersectionsList;[deviceId:",
                        deviceId, "].");
                timeIntersections = new ArrayList<>();
            } else {
                timeIntersections = cache.timeIntersections;
            }
        }
        // Starts from now in seconds and is lowered to the smallest range start. With ranges
        // [1000, 2000] and [500, 800] the result is 500; with no valid ranges it stays at now.
        // Arrays whose length is not 2 are skipped.
        long earliestStartTime = System.currentTimeMillis() / 1000L;
        for (long[] timeRange : timeIntersections) {
            if (timeRange.length != 2) {
                continue;
            }
            earliestStartTime = Math.min(earliestStartTime, timeRange[0]);
        }
        DailyHealthSyncCacheMgr finishCacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        LogUtil.info("DailyHealthDataSyncCacheMgr", "Enter setIsFinished.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "invalid deviceId in setFinished.");
        } else {
            DailyHealthCache cache = finishCacheMgr.cacheMap.get(deviceId);
            if (cache == null) {
                LogUtil.error("DailyHealthDataSyncCacheMgr", "currentCache is null in setFinished.");
            } else {
                // Cleared before the finish task is queued, so the cache no longer reads as
                // syncing while that task is pending.
                cache.isSyncing = false;
            }
        }
        syncThread.addTask(new DailyHealthFinishTask(deviceId, earliestStartTime, 31));
    }

    // 返回true表示收到重复帧
    private boolean parseSamplePointFrame(String deviceId, TlvFather tlvFather) {
        // Walks each frame container, where tag 2 is the frame number and tag 3 the frame start
        // time. A frame number below the cache's currentFrameIndex means the frame was already
        // handled, and the method returns true at once. A missing cache or a start time parsed as
        // -1 returns false. The caller treats false as a new frame, so the frame index still
        // advances.
        List<TlvFather> frameFathers = tlvFather.getTlvFatherList();
        if (frameFathers == null) {
            LogUtil.error("FitnessMgrHelper", "tlvFathers is null in parseSamplePointFrame.");
            return false;
        }
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        LogUtil.info("DailyHealthDataSyncCacheMgr", "Enter modifyIsValidCacheFlag");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "invalid deviceId in modifyIsValidCacheFlag.");
        } else {
            DailyHealthCache cache = cacheMgr.cacheMap.get(deviceId);
            if (cache == null) {
                LogUtil.error("DailyHealthDataSyncCacheMgr", "currentCache is null in modifyIsValidCacheFlag.");
            } else if (cache.currentFrameIndex == 5 && !cache.isValidCache) {
                cache.isValidCache = true;
            }
        }
        for (int frameIndex = 0; frameIndex < frameFathers.size(); frameIndex++) {
            TlvFather frameFather = frameFathers.get(frameIndex);
            List<Tlv> frameTlvList = frameFather.getTlvList();
            Tlv timeTlv = TlvUtils2.getTlvByTag(frameTlvList, 3);
            int frameNumber = TlvUtils2.getIntValueByTag(frameTlvList, 2);
            long frameStartTime = CommonUtil.parseLongByRadix(timeTlv.getValue());
            DailyHealthCache currentCache = cacheMgr.getCache(deviceId);
            if (currentCache == null) {
                LogUtil.error("FitnessMgrHelper", "CurrentCache is null in parseSamplePointFrame.");
                return false;
            }
            // The repeat check runs before the time check. An old frame is reported as a repeat
            // even if its time is also unreadable.
            if (frameNumber < currentCache.currentFrameIndex) {
                LogUtil.warn("FitnessMgrHelper", "Repeat Frames in parseSamplePointFrame.");
                return true;
            }
            if (frameStartTime == -1L) {
                LogUtil.error("FitnessMgrHelper", "frame time invalid in parseSamplePointFrame.");
                return false;
            }
            // Frames in one reply are handled in list order. Points cached from earlier frames
            // stay cached if a later frame in the same reply returns early.
            dealSamplePointList(deviceId, frameFather, frameStartTime);
        }
        return false;
    }

    /**
     * Turns each sample point of one frame into cache entries. Tag 5 is a minute offset and tag 9
     * an exercise intensity; each is taken as 0 when absent (-1). A point after the query end time
     * stops the rest of this frame, and a point outside every requested range is skipped. Tag 6
     * holds the packed readings that parseBaseParameter decodes.
     */
    private void dealSamplePointList(String deviceId, TlvFather frameFather, long frameStartTime) {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("FitnessMgrHelper", "deviceId is empty or tlvFather is null in dealSamplePointList.");
            return;
        }
        List<TlvFather> pointFathers = frameFather.getTlvFatherList();
        if (pointFathers == null) {
            LogUtil.error("FitnessMgrHelper", "tlvFathers is null in dealSamplePointList.");
            return;
        }
        for (int pointIndex = 0; pointIndex < pointFathers.size(); pointIndex++) {
            List<Tlv> pointTlvList = pointFathers.get(pointIndex).getTlvList();
            if (CollectionUtils.isEmpty(pointTlvList)) {
                LogUtil.error("FitnessMgrHelper", "tlvList is null in dealSamplePointList.");
                continue;
            }
            int minuteOffset = TlvUtils2.getIntValueByTag(pointTlvList, 5);
            if (minuteOffset == -1) {
                minuteOffset = 0;
            }
            int exerciseIntensity = TlvUtils2.getIntValueByTag(pointTlvList, 9);
            if (exerciseIntensity == -1) {
                exerciseIntensity = 0;
            }
            // The offset is in minutes and the time in seconds: a frame starting at 3600 with
            // offset 15 gives 3600 + 15 × 60 = 4500.
            long pointTime = frameStartTime + minuteOffset * 60L;
            DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
            // This is a return, not a continue, so every later point in the frame is dropped once
            // one point passes the end time.
            if (cacheMgr.isAfterQueryEndTime(deviceId, pointTime)) {
                return;
            }
            if (!checkDataWithinQueryTime(cacheMgr, deviceId, pointTime)) {
                continue;
            }
            Map<String, BaseSampleData> baseParaMap = new HashMap<>();
            // If a point carries several tag 6 TLVs, only the map decoded from the last one is
            // kept.
            for (Tlv tlv : pointTlvList) {
                if (CommonUtil.parseIntByRadix(tlv.getTag()) == 6) {
                    baseParaMap = parseBaseParameter(tlv.getValue(), exerciseIntensity, pointTime);
                }
            }
            if (baseParaMap.isEmpty()) {
                LogUtil.warn("FitnessMgrHelper", "index:", pointIndex, ";baseParaMap is empty in dealSamplePointList.");
                continue;
            }
            // Samples are added in the order of FitnessMgrHelper.sampleTypes, and only for types
            // the decoded map contains.
            for (String sampleType : FitnessMgrHelper.sampleTypes) {
                BaseSampleData sampleData = baseParaMap.get(sampleType);
                if (sampleData == null) {
                    LogUtil.warn("FitnessMgrHelper", "samplePoint in dealSamplePointList.");
                    continue;
                }
                DailyHealthSyncCacheMgr.Holder.INSTANCE.addSampleData(deviceId, sampleType, sampleData);
            }
        }
    }

    /**
     * Returns true when pointTime lies inside any requested range, both ends included: with range
     * [100, 200], 200 is inside and 201 is not. The first hit also marks the cache valid. A
     * missing device id, cache or range list returns false, so the point is dropped.
     */
    private boolean checkDataWithinQueryTime(DailyHealthSyncCacheMgr cacheMgr, String deviceId, long pointTime) {
        LogUtil.info("DailyHealthDataSyncCacheMgr", "Enter checkDataWithinQueryTime().");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "Invalid device id, get cache failed.");
            return false;
        }
        DailyHealthCache cache = cacheMgr.cacheMap.get(deviceId);
        if (cache == null) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "currentCache is null in checkDataWithinQueryTime.");
            return false;
        }
        List<long[]> timeIntersections = cache.timeIntersections;
        if (CollectionUtils.isEmpty(timeIntersections)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "timeIntersectionsList is empty.");
            return false;
        }
        for (long[] timeRange : timeIntersections) {
            if (timeRange.length != 2) {
                LogUtil.warn("DailyHealthDataSyncCacheMgr", "time intersections invalid");
                continue;
            }
            if (pointTime >= timeRange[0] && pointTime <= timeRange[1]) {
                if (!cache.isValidCache) {
                    cache.isValidCache = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes a hex string made of a variable-length bitmap followed by packed values. The loop
     * grows the bitmap two hex characters at a time while CommonUtil.isSupport reports the
     * continuation bit. With the first byte flagged and the second not, end is 4 and the bitmap is
     * two bytes. If every byte is flagged, end passes the string length and an empty map is
     * returned.
     */
    private Map<String, BaseSampleData> parseBaseParameter(String value, int exerciseIntensity, long pointTime) {
        Map<String, BaseSampleData> baseParaMap = new HashMap<>();
        if (TextUtils.isEmpty(value) || value.length() < 2) {
            LogUtil.error("FitnessMgrHelper", "value is empty or length is less than 2 in parseBaseParameter.");
            return baseParaMap;
        }
        // 位图按字节延续，第7位置位表示后面还有位图字节
        int length = value.length();
        int start = 0;
        int end;
        while (true) {
            end = start + 2;
            if (end > length || !CommonUtil.isSupport(HEXUtils.hexToBytes(value.substring(start, end)), 7)) {
                break;
            }
            start = end;
        }
        if (value.length() < end) {
            LogUtil.error("FitnessMgrHelper", "value.length is invalid in parseBaseParameter.");
            return baseParaMap;
        }
        byte[] bitmap = HEXUtils.hexToBytes(value.substring(0, end));
        String paramValue = value.substring(end);
        // A bitmap with nothing after it yields an empty map, and dealSamplePointList then skips
        // the point.
        if (TextUtils.isEmpty(paramValue)) {
            return baseParaMap;
        }
        if (!checkValue(bitmap, paramValue)) {
            LogUtil.warn("FitnessMgrHelper", "watch or band send tlv is wrong, please check : ", value);
            return baseParaMap;
        }
        int offset = 0;
        // Offsets advance in the iteration order of paramLengths, so that order must match the
        // order in which the device packs the fields. A bit that is not set consumes no
        // characters.
        for (Map.Entry<Integer, Integer> entry : FitnessMgrHelper.paramLengths.entrySet()) {
            int paramType = entry.getKey();
            if (!CommonUtil.isSupport(bitmap, paramType)) {
                continue;
            }
            // Each field takes twice its byte length in hex characters. Example: with bits 1 and 6
            // set, and 1 iterated first, characters 0–3 become the step count and characters 4–5
            // the heart rate.
            int nextOffset = entry.getValue() * 2 + offset;
            int paramData = CommonUtil.parseIntByRadix(paramValue.substring(offset, nextOffset));
            FitnessSamplePoint fitnessPoint = new FitnessSamplePoint();
            // Fitness fields (bits 1–4 and a non-zero bit 9) are merged into one
            // FitnessSamplePoint stored under fitness, all stamped with pointTime and the point's
            // exercise intensity.
            BaseSampleData cachedFitness = baseParaMap.get("fitness");
            if (cachedFitness instanceof FitnessSamplePoint) {
                fitnessPoint = (FitnessSamplePoint) cachedFitness;
            }
            fitnessPoint.setExerciseIntensity(exerciseIntensity);
            fitnessPoint.setStartTime(pointTime);
            boolean isFitnessParam = true;
            if (paramType == 9) {
                // A zero under bit 9 is not stored, so the fitness point takes no heart rate from
                // it.
                if (paramData == 0) {
                    isFitnessParam = false;
                } else {
                    fitnessPoint.setHeartRate(paramData);
                }
            } else if (paramType == 1) {
                fitnessPoint.setStep(paramData);
            } else if (paramType == 2) {
                fitnessPoint.setCalorie(paramData);
            } else if (paramType == 3) {
                fitnessPoint.setDistance(paramData);
            } else if (paramType == 4) {
                fitnessPoint.setHeight(paramData);
            } else {
                isFitnessParam = false;
            }
            if (isFitnessParam) {
                baseParaMap.put("fitness", fitnessPoint);
            }
            // Bit 6 goes to a separate heartRate point and bit 8 to an spo2 point. Neither appears
            // in the fitness point.
            if (paramType == 6) {
                HeartRateSamplePoint heartRatePoint = new HeartRateSamplePoint();
                BaseSampleData cachedHeartRate = baseParaMap.get("heartRate");
                if (cachedHeartRate instanceof HeartRateSamplePoint) {
                    heartRatePoint = (HeartRateSamplePoint) cachedHeartRate;
                }
                heartRatePoint.setStartTime(pointTime);
                heartRatePoint.setHeartRate(paramData);
                baseParaMap.put("heartRate", heartRatePoint);
            } else if (paramType == 8) {
                BloodOxygenSamplePoint bloodOxygenPoint = new BloodOxygenSamplePoint();
                BaseSampleData cachedBloodOxygen = baseParaMap.get("spo2");
                if (cachedBloodOxygen instanceof BloodOxygenSamplePoint) {
                    bloodOxygenPoint = (BloodOxygenSamplePoint) cachedBloodOxygen;
                }
                bloodOxygenPoint.setStartTime(pointTime);
                bloodOxygenPoint.setSpo2(paramData);
                baseParaMap.put("spo2", bloodOxygenPoint);
            }
            // The offset advances for every set bit, including bit 9 when its value is zero and
            // skipped.
            offset = nextOffset;
        }
        return baseParaMap;
    }

    /**
     * Checks that the packed values are long enough for every bit set in the bitmap. With bits 1
     * and 6 set it needs 2 × 2 + 1 × 2 = 6 hex characters. Extra trailing characters are allowed,
     * which makes the substring reads in parseBaseParameter stay in bounds.
     */
    private boolean checkValue(byte[] bitmap, String paramValue) {
        if (TextUtils.isEmpty(paramValue)) {
            LogUtil.error("FitnessMgrHelper", "paramValue is empty in checkValue.");
            return false;
        }
        int totalLength = 0;
        for (Map.Entry<Integer, Integer> entry : FitnessMgrHelper.paramLengths.entrySet()) {
            if (CommonUtil.isSupport(bitmap, entry.getKey())) {
                totalLength += entry.getValue() * 2;
            }
        }
        return paramValue.length() >= totalLength;
    }

    /**
     * Parses a fitness-status frame. Once all expected frames are counted, it stops the timeout
     * and finishes the sync directly; unlike sample-point frames, no finish task is queued. A
     * frame that fails to parse or is a repeat is not counted.
     */
    private void processFitnessStatusFrame(String deviceId, TlvFather tlvFather, SyncThread syncThread) {
        LogUtil.info("FitnessMgrHelper", "processFitnessStatusFrame.");
        if (!parseFitnessStatusFrame(deviceId, tlvFather)) {
            LogUtil.error("FitnessMgrHelper", "parse Frames error in processFitnessStatusFrame.");
            return;
        }
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        cacheMgr.increaseFrameIndex(deviceId);
        if (cacheMgr.isAllFramesReceived(deviceId)) {
            syncThread.stopTimeout();
            LogUtil.info("FitnessMgrHelper",
                    "processFitnessStatusFrame finished callback in processFitnessStatusFrame.");
            syncThread.finishSync();
        }
    }

    private boolean parseFitnessStatusFrame(String deviceId, TlvFather tlvFather) {
        LogUtil.info("FitnessMgrHelper", "parseFitnessStatusFrame.");
        List<TlvFather> frameFathers = tlvFather.getTlvFatherList();
        if (frameFathers == null) {
            LogUtil.error("FitnessMgrHelper", "tlvFathers is null in parseFitnessStatusFrame.");
            return false;
        }
        DailyHealthCache currentCache = DailyHealthSyncCacheMgr.Holder.INSTANCE.getCache(deviceId);
        if (currentCache == null) {
            LogUtil.error("FitnessMgrHelper", "CurrentCache is null in parseFitnessStatusFrame.");
            return false;
        }
        // tag and frameNumber persist across TLVs and frames. A tag that fails to parse keeps the
        // previous tag, and a frame without tag 2 keeps the previous frame number, which is 0 at
        // first.
        int tag = 0;
        int frameNumber = 0;
        for (int frameIndex = 0; frameIndex < frameFathers.size(); frameIndex++) {
            TlvFather frameFather = frameFathers.get(frameIndex);
            List<Tlv> frameTlvList = frameFather.getTlvList();
            // A frame with no TLVs fails the whole reply, so the frame index is not advanced for
            // it.
            if (CollectionUtils.isEmpty(frameTlvList)) {
                LogUtil.error("FitnessMgrHelper", "tlvList is null in parseFitnessStatusFrame.");
                return false;
            }
            for (int tlvIndex = 0; tlvIndex < frameTlvList.size(); tlvIndex++) {
                try {
                    tag = CommonUtil.parseIntByRadix(frameTlvList.get(tlvIndex).getTag());
                } catch (NumberFormatException e) {
                    LogUtil.error("FitnessMgrHelper", "tlv.getTag() NumberFormatException in parseFitnessStatusFrame.");
                }
                if (tag == 2) {
                    frameNumber = CommonUtil.parseIntByRadix(frameTlvList.get(tlvIndex).getValue());
                } else {
                    LogUtil.warn("FitnessMgrHelper", "subDoMainTag is default in parseFitnessStatusFrame.");
                }
            }
            // A frame number below currentFrameIndex marks a repeat. Returning false here also
            // skips the remaining frames in this reply.
            if (frameNumber < currentCache.currentFrameIndex) {
                LogUtil.warn("FitnessMgrHelper", "Repeat Frames in parseFitnessStatusFrame.");
                return false;
            }
            cacheStatusFrame(deviceId, frameFather.getTlvFatherList());
        }
        return true;
    }

    /**
     * Builds one FitnessStatusSamplePoint per child container from tag 4 (the type) and tag 5
     * (packed start and duration). The point is cached under fitnessStatus unless isNeedFilter
     * reports that it should be dropped. Containers with no TLVs are skipped.
     */
    private void cacheStatusFrame(String deviceId, List<TlvFather> statusFathers) {
        LogUtil.info("FitnessMgrHelper", "cacheStatusFrame.");
        for (TlvFather statusFather : statusFathers) {
            List<Tlv> statusTlvList = statusFather.getTlvList();
            if (CollectionUtils.isEmpty(statusTlvList)) {
                LogUtil.error("FitnessMgrHelper", "tlvList is null in cacheStatusFrame.");
                continue;
            }
            FitnessStatusSamplePoint statusPoint = new FitnessStatusSamplePoint();
            for (Tlv tlv : statusTlvList) {
                String value = tlv.getValue();
                int statusTag = CommonUtil.parseIntByRadix(tlv.getTag());
                if (statusTag == 4) {
                    statusPoint.setType(CommonUtil.parseIntByRadix(value));
                } else if (statusTag == 5) {
                    parseStatusDuration(statusPoint, value);
                } else {
                    LogUtil.warn("FitnessMgrHelper", "cacheStatusFrame is default.");
                }
            }
            if (!statusPoint.isNeedFilter()) {
                DailyHealthSyncCacheMgr.Holder.INSTANCE.addSampleData(deviceId, "fitnessStatus", statusPoint);
            }
        }
    }

    // 前8位为开始时间，后4位为持续时长
    private void parseStatusDuration(FitnessStatusSamplePoint statusPoint, String value) {
        // Any value that is not exactly 12 hex characters is ignored and leaves the point's time
        // unset. Example: 0000012C003C gives start 300 and duration 60.
        if (value == null) {
            LogUtil.warn("FitnessMgrHelper", "parseStatusDuration value is null in parseStatusDuration.");
            return;
        }
        if (value.length() != 12) {
            LogUtil.warn("FitnessMgrHelper",
                    "The length of the formatted value fails to pass the verification in parseStatusDuration.");
            return;
        }
        String startTimeHex = value.substring(0, 8);
        String durationHex = value.substring(8, 12);
        try {
            // Integer.parseInt rejects eight-digit hex values of 80000000 or more, so those land
            // in the catch and leave the point without a start time or duration.
            long startTime = Integer.parseInt(startTimeHex, 16);
            int duration = Integer.parseInt(durationHex, 16);
            statusPoint.setStartTime(startTime);
            statusPoint.setDuration(duration);
            LogUtil.debug("FitnessMgrHelper", "start: ", startTime, "duration:", duration);
        } catch (NumberFormatException e) {
            LogUtil.error("FitnessMgrHelper", "parseStatusDuration NumberFormatException in parseStatusDuration.");
        }
    }

    /**
     * Handles the reply to command 31. It reads the intensive frame count from tag 1 of the
     * top-level TLV list, stores it as totalIntensiveCount, and queues one FrameRequestTask per
     * frame for command 32. Replies to those requests go to
     * FitnessMgrHelper.processIntensiveFrameData.
     */
    private void processTotalIntensiveFrameData(String deviceId, TlvFather tlvFather) {
        FitnessMgrHelper fitnessMgrHelper = FitnessMgrHelper.getInstance();
        LogUtil.info("FitnessMgrHelper", "processTotalIntensiveFrameData.");
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("FitnessMgrHelper", "deviceId is empty in processTotalIntensiveFrameData.");
            return;
        }
        DailyHealthSyncCacheMgr cacheMgr = DailyHealthSyncCacheMgr.Holder.INSTANCE;
        DailyHealthCache currentCache = cacheMgr.getCache(deviceId);
        if (currentCache == null) {
            LogUtil.error("FitnessMgrHelper", "CurrentCache is null in processTotalIntensiveFrameData.");
            return;
        }
        if (currentCache.isIntensiveFrameReceived) {
            LogUtil.warn("FitnessMgrHelper", "Repeat IntensiveFrame");
            return;
        }
        // The flag is set before the SyncThread check, so only the first such reply per cache is
        // ever handled.
        currentCache.isIntensiveFrameReceived = true;
        SyncThread syncThread = fitnessMgrHelper.syncThreads.get(deviceId);
        if (syncThread == null) {
            LogUtil.error("FitnessMgrHelper",
                    "syncThread is null in processTotalIntensiveFrameData, must create first.");
            return;
        }
        if (tlvFather.getTlvList() == null || tlvFather.getTlvList().isEmpty()) {
            LogUtil.error("FitnessMgrHelper", "tlvFather is null or empty in processTotalIntensiveFrameData.");
            syncThread.failSync();
            return;
        }
        int frameCount = TlvUtils2.getIntValueByTag(tlvFather.getTlvList(), 1);
        boolean isCountSet;
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error("DailyHealthDataSyncCacheMgr", "invalid deviceId in setTotalIntensiveCount.");
            isCountSet = false;
        } else {
            DailyHealthCache cache = cacheMgr.cacheMap.get(deviceId);
            if (cache != null) {
                cache.totalIntensiveCount = frameCount;
                isCountSet = true;
            } else {
                LogUtil.error("DailyHealthDataSyncCacheMgr", "current device's cache not exist.");
                isCountSet = false;
            }
        }
        if (!isCountSet) {
            syncThread.failSync();
            return;
        }
        // Set only after the count is stored. On the failure paths above, failSync runs without
        // the device being marked as having answered.
        syncThread.setReceived(Boolean.TRUE);
        LogUtil.info("FitnessMgrHelper", "Intensive frameCount = ", frameCount);
        // A zero count finishes the sync immediately and no command 32 requests are queued.
        if (frameCount == 0) {
            LogUtil.info("FitnessMgrHelper", "The queried frame data is empty..");
            syncThread.finishSync();
            return;
        }
        for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
            syncThread.addTask(new FrameRequestTask(deviceId, frameIndex, 32));
        }
    }

    /**
     * Sends the blood-oxygen switch as a single TLV (tag 1, length 1, value action) with command
     * 36. The callback is stored under (deviceId, 36), and the device's reply reaches it through
     * the configuration branch of onDataReceived. When no identify is known for the device, the
     * callback is told DEVICE_DISCONNECTED and false is returned.
     */
    public boolean setBloodOxygenSwitch(String deviceId, int action, @NonNull IServiceCallback callback)
            throws RemoteException {
        LogUtil.info("FitnessMgr", "setBloodOxygenSwitch");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setBloodOxygenSwitch.");
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            RtnMsg rtnMsg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(rtnMsg.getCode(), rtnMsg.getMessage());
            return false;
        }
        // 拼装tlv
        StringBuilder sb = new StringBuilder();
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(action));
        byte[] sendByte = HEXUtils.hexToBytes(sb.toString());
        TlvUtils2.sendCommand(sendByte, identify, 7, 36);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 36);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    public boolean setBloodOxygenAlarm(String deviceId, int action, int remindNumber,
            @NonNull IServiceCallback callback) throws RemoteException {
        LogUtil.info("FitnessMgr", "setBloodOxygenAlarm");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setBloodOxygenAlarm.");
            return false;
        }
        // The 75–90 range, both ends included, is enforced only when action is 1. For other
        // actions remindNumber is neither checked nor sent.
        if (action == 1 && (remindNumber < 75 || remindNumber > 90)) {
            LogUtil.error("FitnessMgr", "invalid remindNumber in setBloodOxygenAlarm.");
            // 取相应errCode
            RtnMsg errorMsg = RtnMsg.PARA_ERR;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error("FitnessMgr", "can not get identify from deviceId in setBloodOxygenAlarm.");
            // 取相应errCode
            RtnMsg errorMsg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        // 拼装tlv，开启时追加提醒阈值
        String tlvInfo = HEXUtils.intToHex(1) + HEXUtils.intToHex(1) + HEXUtils.intToHex(action);
        // Example: action 1 with remindNumber 80 sends two TLVs, tag 1 carrying 1 and tag 2
        // carrying 80. Any other action sends only tag 1.
        if (action == 1) {
            tlvInfo = tlvInfo + HEXUtils.intToHex(2) + HEXUtils.intToHex(1) + HEXUtils.intToHex(remindNumber);
        }
        byte[] sendByte = HEXUtils.hexToBytes(tlvInfo);
        TlvUtils2.sendCommand(sendByte, identify, 7, 37);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 37);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Sets heart-rate zones by one of two routes. Devices with capability 54 get them over a p2p
     * session: connectP2p starts with a HeartRateZoneP2pTask and the method returns true at once,
     * with the result reaching the callback later through that task. Otherwise, or when the p2p
     * branch does not start, a TLV command is sent and the callback is stored for the
     * configuration reply.
     */
    public boolean setHeartRateInterval(String deviceId, HeartRateZone heartRateZone,
            @NonNull IServiceCallback callback) throws RemoteException {
        LogUtil.info("FitnessMgr", "setHeartRateInterval");
        if (TlvUtils2.isInvalidDeviceOrCallback(deviceId, callback)) {
            LogUtil.error("FitnessMgr", "deviceId or callback invalid in setHeartRateInterval.");
            return false;
        }
        if (heartRateZone == null || !heartRateZone.isHeartRateZoneValid()) {
            LogUtil.error("FitnessMgr", "heart rate interval is invalid in setHeartRateInterval.");
            RtnMsg errorMsg = RtnMsg.PARA_ERR;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        UniteDevice uniteDevice = UniteDeviceManager.Holder.INSTANCE.getUniteDevice(deviceId);
        // A device without an identify gets DEVICE_DISCONNECTED before any capability is examined.
        if (TextUtils.isEmpty(uniteDevice.getIdentify())) {
            LogUtil.error("FitnessMgr", "failed to get device info by device id.");
            RtnMsg errorMsg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        if (CapabilityUtils.checkSupportCapability(uniteDevice, 54)) {
            LogUtil.info("FitnessMgr", "set heart rate interval by p2p in setHeartRateInterval.");
            P2pMsgMgr p2pMsgMgr = P2pMsgMgr.getInstance();
            boolean isP2pOk;
            if (TlvUtils2.isInvalidDeviceOrCallback(deviceId, callback)) {
                LogUtil.error("P2pMsgMgr", "deviceId or callback in setHeartRateInterval.");
                isP2pOk = false;
            } else if (heartRateZone.isHeartRateZoneValid()) {
                P2pSessionConfig sessionConfig = new P2pSessionConfig();
                sessionConfig.module = WearEngineModule.MOTION_TRACK_MODULE;
                sessionConfig.packageName = "hw.watch.health.p2p";
                sessionConfig.appType = "SystemApp";
                P2pReceiver p2pReceiver = p2pMsgMgr.p2pReceiver;
                HeartRateZoneP2pTask p2pTask = new HeartRateZoneP2pTask(p2pMsgMgr, callback, deviceId,
                        heartRateZone);
                WearLinkClient.Holder.INSTANCE.connectP2p(deviceId, sessionConfig, p2pReceiver,
                        new P2pConnectCallback(p2pMsgMgr, p2pTask));
                isP2pOk = true;
            } else {
                LogUtil.error("P2pMsgMgr", "heart rate interval is invalid in setHeartRateInterval.");
                RtnMsg errorMsg = RtnMsg.PARA_ERR;
                callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
                isP2pOk = false;
            }
            // When the p2p branch does not start, execution continues into the TLV command path
            // below.
            if (isP2pOk) {
                LogUtil.info("FitnessMgr", "set heart rate interval by p2p finish in setHeartRateInterval.");
                return true;
            }
        }
        // The key starts at 33 and is switched to 19 when the base command is sent, so the stored
        // callback matches the command id the reply will carry.
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 33);
        ExternalDeviceCapability externalDeviceCapability = uniteDevice.getCapability();
        // With no capability the method returns false without calling the callback.
        if (externalDeviceCapability == null) {
            LogUtil.error("FitnessMgr", "capability is null in setHeartRateInterval.");
            return false;
        }
        DeviceCapability capability = externalDeviceCapability.getCompatibleCapacity();
        // Devices that report heart-rate-reserve support get command 33 with the five reserve
        // TLVs; all others get command 19 with the base set.
        if (capability != null && capability.getIsSupportHrrHeartRateCapability()) {
            byte[] sendByte = buildHeartRateZoneBytes(heartRateZone, true);
            TlvUtils2.sendCommand(sendByte, uniteDevice.getIdentify(), 7, 33);
        } else {
            byte[] sendByte = buildHeartRateZoneBytes(heartRateZone, false);
            TlvUtils2.sendCommand(sendByte, uniteDevice.getIdentify(), 7, 19);
            callbackIndex.setCommandId(19);
        }
        // 心率区间设置接口
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Sends the resting low heart-rate alarm with command 34. When action is 1 the threshold must
     * lie within 40–50 inclusive, and buildAlarmHex appends it as tag 2.
     */
    public boolean setStaticMinHeartRateAlarm(String deviceId, int action, int remindNumber,
            @NonNull IServiceCallback callback) throws RemoteException {
        LogUtil.info("FitnessMgr", "setStaticHeartRateDownAlarm");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setStaticHeartRateDownAlarm.");
            return false;
        }
        if (action == 1 && (remindNumber > 50 || remindNumber < 40)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setStaticHeartRateDownAlarm.");
            // 取相应errCode
            RtnMsg msg = RtnMsg.PARA_ERR;
            callback.onResult(msg.getCode(), msg.getMessage());
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            // 取相应errCode
            RtnMsg msg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(msg.getCode(), msg.getMessage());
            return false;
        }
        // 拼装tlv
        String tlvInfo = buildAlarmHex(action, remindNumber);
        byte[] sendByte = HEXUtils.hexToBytes(tlvInfo);
        TlvUtils2.sendCommand(sendByte, identify, 7, 34);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 34);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Follows the flow of setStaticMinHeartRateAlarm, but uses command 29 and an enabled threshold
     * of 100–150 inclusive.
     */
    public boolean setStaticMaxHeartRateAlarm(String deviceId, int action, int remindNumber,
            @NonNull IServiceCallback callback) throws RemoteException {
        LogUtil.info("FitnessMgr", "setStaticHeartRateRaiseAlarm");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setStaticHeartRateRaiseAlarm.");
            return false;
        }
        if (action == 1 && (remindNumber > 150 || remindNumber < 100)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setStaticHeartRateRaiseAlarm.");
            // 取相应errCode
            RtnMsg errorMsg = RtnMsg.PARA_ERR;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error("FitnessMgr", "can not get identify from deviceId in setStaticHeartRateRaiseAlarm.");
            // 取相应errCode
            RtnMsg errorMsg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        // 拼装tlv
        String tlvInfo = buildAlarmHex(action, remindNumber);
        byte[] sendByte = HEXUtils.hexToBytes(tlvInfo);
        TlvUtils2.sendCommand(sendByte, identify, 7, 29);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 29);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    // 拼装tlv
    public final String buildAlarmHex(int action, int remindNumber) {
        // Example: action 1 with threshold 45 gives two TLVs, tag 1 = 1 and tag 2 = 45. Action 0
        // gives only tag 1 = 0, and the threshold is ignored.
        StringBuilder sb = new StringBuilder(16);
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(action));
        // 开启时追加提醒阈值
        if (action == 1) {
            sb.append(HEXUtils.intToHex(2));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(remindNumber));
        }
        return sb.toString();
    }

    /**
     * Sends the continuous heart-rate measurement switch as tag 1 = action with command 23,
     * keeping the callback under (deviceId, 23). The two setters below repeat the same validate,
     * send and save steps with commands 28 and 22.
     */
    public boolean setContinueMeasureHeartRate(String deviceId, int action, @NonNull IServiceCallback callback)
            throws RemoteException {
        LogUtil.info("FitnessMgr", "setIntelligentMeasureHeartRate");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setIntelligentMeasureHeartRate.");
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            // 取相应errCode
            RtnMsg msg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(msg.getCode(), msg.getMessage());
            return false;
        }
        // 拼装tlv
        StringBuilder sb = new StringBuilder();
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(action));
        byte[] sendByte = HEXUtils.hexToBytes(sb.toString());
        TlvUtils2.sendCommand(sendByte, identify, 7, 23);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 23);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Follows the same pattern with command 28, and the reply is matched by the (deviceId, 28)
     * key.
     */
    public boolean setRealTimeMeasureHeartRate(String deviceId, int action, @NonNull IServiceCallback callback)
            throws RemoteException {
        LogUtil.info("FitnessMgr", "setRealTimeMeasureHeartRate");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setRealTimeMeasureHeartRate.");
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            // 取相应errCode
            RtnMsg msg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(msg.getCode(), msg.getMessage());
            return false;
        }
        // 拼装tlv
        StringBuilder sb = new StringBuilder();
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(action));
        byte[] sendByte = HEXUtils.hexToBytes(sb.toString());
        TlvUtils2.sendCommand(sendByte, identify, 7,
                28);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 28);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Follows the same pattern with command 22, and the reply is matched by the (deviceId, 22)
     * key.
     */
    public boolean setTruSleepSwitch(String deviceId, int action, @NonNull IServiceCallback callback)
            throws RemoteException {
        LogUtil.info("FitnessMgr", "setTruSleepSwitch");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setTruSleepSwitch.");
            return false;
        }
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            // 取相应errCode
            RtnMsg msg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(msg.getCode(), msg.getMessage());
            return false;
        }
        // 拼装tlv
        StringBuilder sb = new StringBuilder();
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(action));
        byte[] sendByte = HEXUtils.hexToBytes(sb.toString());
        TlvUtils2.sendCommand(sendByte, identify, 7, 22);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 22);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    /**
     * Sends the sedentary reminder settings with command 7. Only the on/off value comes from the
     * caller; the interval, start, end and cycle are read from a newly created SedentaryReminder,
     * so they carry whatever that class starts with.
     */
    public boolean setSedentaryReminder(String deviceId, int action, @NonNull IServiceCallback callback)
            throws RemoteException {
        LogUtil.info("FitnessMgr", "setSedentaryReminder.");
        if (TlvUtils2.isInvalidParam(deviceId, callback, action)) {
            LogUtil.error("FitnessMgr", "invalid parameter in setSedentaryReminder.");
            return false;
        }
        SedentaryReminder sedentaryReminder = new SedentaryReminder();
        sedentaryReminder.setReminderEnable(action);
        String identify = UniteDeviceManager.Holder.INSTANCE.getIdentify(deviceId);
        if (TextUtils.isEmpty(identify)) {
            LogUtil.error("FitnessMgr", "identify is empty in setSedentaryReminder.");
            // 取相应errCode
            RtnMsg errorMsg = RtnMsg.DEVICE_DISCONNECTED;
            callback.onResult(errorMsg.getCode(), errorMsg.getMessage());
            return false;
        }
        // 拼装主设置tlv
        String tlvInfo = HEXUtils.intToHex(129)
            + HEXUtils.intToHex(17)
            // sedentaryReminderEn
            + HEXUtils.intToHex(2)
            + HEXUtils.intToHex(1)
            + HEXUtils.intToHex(sedentaryReminder.getReminderEnable())
            // sedntaryReminderCycle
            + HEXUtils.intToHex(3)
            + HEXUtils.intToHex(1)
            + HEXUtils.intToHex(sedentaryReminder.getReminderInterval())
            // start time
            + HEXUtils.intToHex(4)
            + HEXUtils.intToHex(2)
            + HEXUtils.intToHex(sedentaryReminder.getReminderStart() >> 8 & 255)
            + HEXUtils.intToHex(sedentaryReminder.getReminderStart() & 255)
            // end time
            + HEXUtils.intToHex(5)
            + HEXUtils.intToHex(2)
            + HEXUtils.intToHex(sedentaryReminder.getReminderEnd() >> 8 & 255)
            + HEXUtils.intToHex(sedentaryReminder.getReminderEnd() & 255)
            // reminder cycle
            + HEXUtils.intToHex(6)
            + HEXUtils.intToHex(1)
            + HEXUtils.intToHex(sedentaryReminder.getReminderCycle());
        // The container length 17 must equal the bytes that follow it. Tags 2, 3 and 6 take 3
        // bytes each and tags 4 and 5 take 4 each, so 9 + 8 = 17. Times are sent high byte first:
        // a start of 300 goes out as 1 and 44.
        LogUtil.info("FitnessMgr", "tlv_info_is ", tlvInfo);
        byte[] sendByte = HEXUtils.hexToBytes(tlvInfo);
        TlvUtils2.sendCommand(sendByte, identify, 7,
            7);
        // 将deviceId+operateId和callback保存至map中
        CallbackIndex callbackIndex = new CallbackIndex(deviceId, 7);
        TlvUtils2.saveCallback(callbacks, callbackIndex, callback);
        return true;
    }

    // 拼装心率区间
    public final byte[] buildHeartRateZoneBytes(HeartRateZone heartRateZone, boolean isNeedHrrZone) {
        // Builds the tag 129 container of heart-rate-zone TLVs. Tags 2–7 carry the six zone
        // thresholds, and tags 8–12 carry the warning switch, warning maximum, classify method,
        // maximum and resting values. The length byte must equal the TLV count times 3, so adding
        // a TLV means changing both 33 and 48.
        StringBuilder sb = new StringBuilder();
        sb.append(HEXUtils.intToHex(129));
        // 容器长度：11 个 TLV，各 3 字节；加储备区间再加 5 个
        sb.append(HEXUtils.intToHex(isNeedHrrZone ? 48 : 33));
        sb.append(HEXUtils.intToHex(8));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getHrWarnSwitch()));
        sb.append(HEXUtils.intToHex(9));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getHrWarnMax()));

        sb.append(HEXUtils.intToHex(2));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getFitnessThreshold()));
        sb.append(HEXUtils.intToHex(3));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getWarmUpThreshold()));
        sb.append(HEXUtils.intToHex(4));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getFatBurnThreshold()));
        sb.append(HEXUtils.intToHex(5));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getAerobicThreshold()));
        sb.append(HEXUtils.intToHex(6));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getAnaerobicThreshold()));
        sb.append(HEXUtils.intToHex(7));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getMaximumThreshold()));
        sb.append(HEXUtils.intToHex(11));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getHrMaxValue()));
        sb.append(HEXUtils.intToHex(10));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getHrClassifyMethod()));
        sb.append(HEXUtils.intToHex(12));
        sb.append(HEXUtils.intToHex(1));
        sb.append(HEXUtils.intToHex(heartRateZone.getHrRestValue()));


        // 心率储备区间分类值
        if (isNeedHrrZone) {
            sb.append(HEXUtils.intToHex(13));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(heartRateZone.getFitnessThreshold()));

            sb.append(HEXUtils.intToHex(14));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(heartRateZone.getWarmUpThreshold()));
            sb.append(HEXUtils.intToHex(15));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(heartRateZone.getFatBurnThreshold()));
            sb.append(HEXUtils.intToHex(16));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(heartRateZone.getAerobicThreshold()));
            sb.append(HEXUtils.intToHex(17));
            sb.append(HEXUtils.intToHex(1));
            sb.append(HEXUtils.intToHex(heartRateZone.getAnaerobicThreshold()));
        }

        String sendHex = sb.toString();
        LogUtil.info("FitnessMgr", "tlv info is ", sendHex);
        return HEXUtils.hexToBytes(sendHex);
    }

    /**
     * Holds the shared FitnessManager, which is created when InstanceHolder is first loaded.
     */
    public static class InstanceHolder {
        public static final FitnessManager INSTANCE = new FitnessManager();
    }

    /**
     * mCallbacks
     */
    public Map<CallbackIndex, RemoteCallbackList<IServiceCallback>> callbacks = new ConcurrentHashMap<>(16);

    /**
     * 订阅事件参数
     */
    public Map<CallbackIndex, Map<String, String>> eventParams = new ConcurrentHashMap<>(16);

    /**
     * helper
     */
    public final ServiceCore helper = ServiceCore.getInstance();
}
