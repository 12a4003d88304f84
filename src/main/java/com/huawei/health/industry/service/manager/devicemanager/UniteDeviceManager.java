/*
 * Keeps one manager that links this service to wearable devices through WearLinkOperator;
 * construction starts the device service and registers one status callback and one message
 * callback under random ids. Status changes update a cache of connected devices keyed by
 * wear-engine id, then flow into notifyConnectChangeToMgr. On connect it pushes startup commands,
 * tells per-device listeners and the middleware callback, and seeds per-device stored settings.
 * Outgoing commands pass through sendDeviceData or sendDeviceCommand, which can build a time-sync
 * payload and schedule a repeating ack timer before handing the command to UniteDeviceHelper.
 * Incoming frames cancel the ack timer that matches their first two bytes.
 */
package com.huawei.health.industry.service.manager.devicemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.devicesdk.api.DevicesManagement;
import com.huawei.devicesdk.callback.DeviceStatusChangeCallback;
import com.huawei.devicesdk.callback.MessageReceiveCallback;
import com.huawei.devicesdk.entity.DataFrame;
import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.devicesdk.entity.ExternalDeviceCapability;
import com.huawei.health.industry.secauth.utils.StringUtil;
import com.huawei.health.industry.service.constants.RtnMsg;
import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.entity.DeviceStatusResult;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.devicemanager.handshake.HandshakeManager;
import com.huawei.health.industry.service.manager.devicemanager.handshake.StartupGuideUserSettingCommand;
import com.huawei.health.industry.service.manager.servicemanager.AutoLightScreenManager;
import com.huawei.health.industry.service.manager.servicemanager.BtLostReminderManager;
import com.huawei.health.industry.service.manager.servicemanager.ConnectStatusListener;
import com.huawei.health.industry.service.manager.servicemanager.EngineChannelMgr;
import com.huawei.health.industry.service.manager.servicemanager.FitnessManager;
import com.huawei.health.industry.service.manager.servicemanager.InfoStorageManager;
import com.huawei.health.industry.service.manager.servicemanager.LanguageSettingManager;
import com.huawei.health.industry.service.manager.servicemanager.SedentaryReminderManager;
import com.huawei.health.industry.service.manager.servicemanager.SystemNotificationMgr;
import com.huawei.health.industry.service.middleware.MiddleWareImpl;
import com.huawei.health.industry.service.utils.CapabilityUtil;
import com.huawei.health.industry.service.utils.ContextUtil;
import com.huawei.health.industry.service.wearlink.UnPairDeviceRunnable;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.hwcommonmodel.application.BaseApplication;
import com.huawei.hwcommonmodel.utils.CommonUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.unitedevice.entity.UniteDevice;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一设备管理类
 */
public class UniteDeviceManager {
    private static final String TAG = "HwUniteDeviceMgr";

    /**
     * 设备管理辅助类单例
     */
    public UniteDeviceHelper uniteDeviceHelper = null;

    /**
     * Wearengine 操作类
     */
    public WearLinkOperator wearLinkOperator = null;

    /**
     * Connected devices keyed by wear-engine device id. The status callback adds a device on
     * status 2 and removes it on status 3, and getUniteDevice reads this map before it scans the
     * full device list. Devices with no wear-engine id never enter it.
     */
    public final Map<String, UniteDevice> connectedDevices = new ConcurrentHashMap<>();

    /**
     * The outer key is the device id given to registerConnectStatus. Each inner map holds one
     * entry, and that entry's key, not the outer key, is compared with a device's wear-engine id
     * when a status change is dispatched.
     */
    public Map<String, Map<String, ConnectStatusListener>> connectStatusListeners = new ConcurrentHashMap<>();

    /**
     * 多品牌设备状态回调接口
     */
    public DeviceStatusChangeCallback deviceStatusCallback = new DeviceStatusChangeCallback() {
        @Override
        public void onConnectStatusChanged(DeviceInfo mDeviceInfo,
            int connectStatus, int errorCode) {
            // A null device ends here, with no cache change and no notification.
            if (null == mDeviceInfo) {
                LogUtil.error(TAG, "Device is null in onConnectStatusChanged.");
                return;
            }
            String mac = mDeviceInfo.getDeviceMac();
            LogUtil.info(TAG,
                "DeviceStatus Changed. [", CommonUtil.fuzzyData(mac), ",", connectStatus, "].");
            UniteDevice uniteDevice;
            // Looks up a cached record by MAC. If none is found, or the cached record lacks device
            // info, a fresh record wrapping the incoming info is used, so notifyConnectChangeToMgr
            // always gets a device with non-null info. A cached record that already has info is
            // kept as is, and the incoming info is not copied into it.
            if (TextUtils.isEmpty(mac)) {
                LogUtil.error("HwUniteDeviceMgrHelper", "getUniteDeviceInfo mac is null.");
                uniteDevice = new UniteDevice();
            } else {
                Map<String, UniteDevice> deviceList = uniteDeviceHelper.getDeviceList();
                if (deviceList.size() != 0) {
                    uniteDevice = deviceList.get(mac);
                } else {
                    LogUtil.info("HwUniteDeviceMgrHelper", "return getUniteDeviceInfo is null.");
                    uniteDevice = new UniteDevice();
                }
            }
            if (uniteDevice == null || uniteDevice.getDeviceInfo() == null) {
                uniteDevice = new UniteDevice();
                uniteDevice.setDeviceInfo(mDeviceInfo);
            }
            // Only statuses 2 and 3 change the cache. For example, a connect with id "A" stores
            // the record under "A", and a later disconnect for "A" removes it. Other statuses, or
            // a null wear-engine id, leave the cache untouched but still notify.
            if (connectStatus == 2 && mDeviceInfo.getWearEngineDeviceId() != null) {
                connectedDevices.put(mDeviceInfo.getWearEngineDeviceId(), uniteDevice);
            } else if (connectStatus == 3 && mDeviceInfo.getWearEngineDeviceId() != null) {
                connectedDevices.remove(mDeviceInfo.getWearEngineDeviceId());
            } else {
                LogUtil.info(TAG, "No need operate Cached-ConnectDevice with ID");
            }
            notifyConnectChangeToMgr(uniteDevice, connectStatus);
        }
    };

    /**
     * 多品牌消息回调接口，接收穿戴多品牌的数据
     */
    public MessageReceiveCallback messageReceiveCallback = new MessageReceiveCallback() {
        @Override
        public void onDataReceived(DeviceInfo mDeviceInfo, DataFrame mDataFrame, int errorCode) {
            if (mDeviceInfo == null || mDataFrame == null || mDataFrame.getFrames() == null) {
                LogUtil.error(TAG, "DeviceInfo or DataFrame is null in onDataReceived.");
                return;
            }
            // Raw frames go to deviceStateCallback only for devices with a positive type. The ack
            // cancelling below runs for every frame either way.
            if (mDeviceInfo.getDeviceType() > 0) {
                reportDeviceData(mDeviceInfo, mDataFrame.getFrames().length, mDataFrame.getFrames());
                LogUtil.info(TAG, "not handshake report data end.");
            }
            // 根据数据帧的服务号和命令号取消对应的应答定时任务
            byte[] frames = mDataFrame.getFrames();
            String action;
            // The first two frame bytes are the service and command ids, hex-encoded the same way
            // sendDeviceCommand builds its task id, so a reply for service 1 command 5 cancels the
            // timer scheduled for that command. Frames shorter than two bytes give an empty id,
            // which goes straight to the helper without the empty check in this class's
            // cancelAckTimerTask.
            if (frames != null && frames.length >= 2) {
                action = HEXUtils.intToHex(frames[0] & 0xFF) + HEXUtils.intToHex(frames[1] & 0xFF);
            } else {
                LogUtil.error(TAG, "invalid data in getActionByFrame.");
                action = "";
            }
            uniteDeviceHelper.cancelAckTimerTask(action);
        }

        @Override
        public void onChannelEnable(DeviceInfo deviceInfo, String channelId, int errorCode) {
        }
    };

    /**
     * Random id under which deviceStatusCallback is registered; a new one is drawn on each
     * construction.
     */
    public String statusCallbackId;

    /**
     * Random id under which messageReceiveCallback is registered.
     */
    public String messageCallbackId;

    /**
     * Filled by initStatementVersions during construction; nothing in this class reads it back.
     */
    public Map<String, String> statementVersions = new HashMap<>(16);

    /**
     * A second set of statement versions, filled in the same call.
     */
    public Map<String, String> extraStatementVersions = new HashMap<>(16);

    /**
     * Receives raw data reports and connect changes; while it is null, both are dropped with a log
     * line. notifyConnectChangeToMgr casts it to MiddleWareImpl.DeviceStateCallbackImpl, so any
     * other implementation set here throws ClassCastException on the next status change.
     */
    public DeviceStateCallback deviceStateCallback;

    public UniteDeviceManager() {
        // 获取设备管理类对象
        uniteDeviceHelper = UniteDeviceHelper.getInstance();

        wearLinkOperator = WearLinkOperator.getInstance();

        statusCallbackId = UUID.randomUUID().toString();

        messageCallbackId = UUID.randomUUID().toString();

        // Service init comes before the two registrations. With no operator, nothing is registered
        // and no status or data events ever reach this object, though the statement versions are
        // still filled.
        if (wearLinkOperator != null) {
            //初始化并绑定连接服务
            wearLinkOperator.initDeviceService(HandshakeManager.getInstance().getHandshakeConfig());

            //注册连接服务
            wearLinkOperator.registerDeviceService();

            //添加设备状态回调监听
            wearLinkOperator.registerDeviceStatusCallback(statusCallbackId, deviceStatusCallback);

            //注册数据回调接口
            wearLinkOperator.registerMessageReceiveCallback(messageCallbackId, messageReceiveCallback);
        }
        initStatementVersions();
    }

    public static class Holder {
        /**
         * Built on first access to Holder, which the JVM initializes lazily and only once, so the
         * constructor's registrations run a single time.
         */
        public static final UniteDeviceManager INSTANCE = new UniteDeviceManager();
    }

    public static UniteDeviceManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取设备列表
     *
     * @return 设备列表
     */
    public Map<String, UniteDevice> getDeviceList() {
        LogUtil.info("WearLinkOperator", "Enter getDeviceList.");
        // Reads from DevicesManagement directly, unlike the status callback and sendDeviceData,
        // which use the helper's list.
        return DevicesManagement.getInstance().getDeviceList();
    }

    /**
     * 发送设备命令
     *
     * @param deviceCommand Command
     */
    public final void sendDeviceCommand(final DeviceCommand deviceCommand) {
        LogUtil.info(TAG, "sendDeviceCommand enter");

        // OTA 升级期间只允许发送 OTA 服务(9)的命令
        if (OtaStatusManager.isOtaUpdating(deviceCommand.getIdentify())
            && deviceCommand.getServiceId() != 9) {
            // While an OTA update runs for the target device, only service 9 commands pass. Others
            // end here before any ack timer is scheduled, and the caller gets no signal.
            LogUtil.warn(TAG, "OTA update, other command can't send...");
            return;
        }

        /* sync time */
        if (deviceCommand.getServiceId() == 1 && deviceCommand.getCommandId() == 5) {
            // Service 1 command 5 is a time sync: whatever content the caller set is replaced with
            // a freshly built time and time-zone payload.
            LogUtil.info("HwUniteDeviceMgrHelper", "checkSyncTimeCommand sync time.");
            TimeZone timeZone = TimeZone.getDefault();
            // Whole hours of the raw offset, plus DST hours when DST is active now. For example,
            // an offset of +5:30 (19800000 ms) gives 5.
            int timeZoneHour = timeZone.getRawOffset() / 3600 / 1000;
            if (timeZone.inDaylightTime(new Date())) {
                timeZoneHour += timeZone.getDSTSavings() / 3600 / 1000;
            }
            // Minutes left in the raw offset. For +5:30: 19800000 / 3600 = 5500, % 1000 = 500, *
            // 60 / 1000 = 30. abs keeps the result positive for negative zones, so -3:30 gives
            // -500 and then 30.
            int timeZoneMinute = Math.abs(timeZone.getRawOffset() / 3600 % 1000) * 60 / 1000;
            // 负时区的小时数加 128 作为符号位
            int timeZoneValue = ((timeZoneHour < 0 ? Math.abs(timeZoneHour) + 128 : timeZoneHour) << 8)
                + timeZoneMinute;
            // Time-zone TLV: tag 2, length 2, then the hour byte and the minute byte. +5:30 gives
            // 02 02 05 1E, and -3:00 gives 02 02 83 00 because 3 + 128 = 131 = 0x83.
            String timeZoneTlv = HEXUtils.intToHex(2) + HEXUtils.intToHex(2) + HEXUtils.intToHex(timeZoneValue >> 8)
                + HEXUtils.intToHex(timeZoneValue & 0xff);
            // Adding 500 ms rounds to the nearest second instead of truncating.
            long utcSeconds = (System.currentTimeMillis() + 500L) / 1000L;
            // Time TLV: tag 1, length 4, then the UTC seconds as four big-endian bytes.
            String timeTlv = HEXUtils.intToHex(1) + HEXUtils.intToHex(4) + HEXUtils.intToHex((int) (utcSeconds >> 24))
                + HEXUtils.intToHex((int) (utcSeconds >> 16) & 0xff)
                + HEXUtils.intToHex((int) (utcSeconds >> 8) & 0xff)
                + HEXUtils.intToHex((int) (utcSeconds & 0xffL));
            // With the 01 05 service and command prefix, the array is 12 bytes (2 + 6 + 4). The
            // copy below strips those two bytes and leaves the 10-byte TLV body as the content.
            byte[] srcData = HEXUtils.hexToBytes(HEXUtils.intToHex(1) + HEXUtils.intToHex(5) + timeTlv + timeZoneTlv);
            if (srcData.length < 2) {
                LogUtil.warn("HwUniteDeviceMgrHelper", "checkSyncTimeCommand srcData length is error.");
            } else {
                // 去掉服务号和命令号
                byte[] dataContent = new byte[srcData.length - 2];
                TlvUtils2.arrayCopy(srcData, 2, dataContent, 0, srcData.length - 2);
                deviceCommand.setDataContent(dataContent);
            }
        }
        // The device record is built from the command's identify alone, used as both identify and
        // MAC; no cached device is looked up here.
        UniteDevice uniteDevice = new UniteDevice();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceMac(deviceCommand.getIdentify());
        uniteDevice.setIdentify(deviceCommand.getIdentify());
        uniteDevice.setDeviceInfo(deviceInfo);

        // For commands that need an ack, the timer fires first after 10 s and then every 10 s,
        // until the message callback receives a frame whose first two bytes match taskId. The task
        // is also kept in the helper's set. Scheduling comes before the send, so the task already
        // exists when a reply arrives.
        if (deviceCommand.getNeedAck()) {
            String taskId = HEXUtils.intToHex(deviceCommand.getServiceId())
                + HEXUtils.intToHex(deviceCommand.getCommandId());
            AckTimerTask timerTask = new AckTimerTask(uniteDeviceHelper, taskId,
                2, deviceCommand, uniteDevice, taskId);
            uniteDeviceHelper.ackTimer.schedule(timerTask, 10000L, 10000L);
            uniteDeviceHelper.ackTimerTasks.add(timerTask);
        }
        uniteDeviceHelper.sendCommand(uniteDevice, deviceCommand);
    }

    /**
     * 发送数据到设备
     *
     * @param deviceCommand Command
     */
    public void sendDeviceData(DeviceCommand deviceCommand) {
        // Service 1 command 48 is never sent to a device; its content goes to the waiting
        // startup-guide command instead.
        if (deviceCommand.getServiceId() == 1
            && deviceCommand.getCommandId() == 48) {
            LogUtil.info(TAG, "sendDeviceData, get 5.1.48 command content");
            notifyUserSelect(deviceCommand);
            return;
        }
        Set<String> identifySet = new HashSet<>();
        Map<String, UniteDevice> deviceMap = new HashMap<>(24);
        // Only devices marked in use and in connect state 2 count as targets.
        for (UniteDevice device : uniteDeviceHelper.getDeviceList().values()) {
            DeviceInfo deviceInfo = device.getDeviceInfo();
            if (deviceInfo == null || !deviceInfo.isUsing()
                || deviceInfo.getDeviceConnectState() != 2) {
                continue;
            }
            identifySet.add(device.getIdentify());
            deviceMap.put(device.getIdentify(), device);
        }
        LogUtil.info("HwUniteDeviceMgrHelper", "getDeviceList deviceMap size is :", deviceMap.size());
        // 指定了设备时只发给已连接的该设备，否则仅在只有一台已连接设备时发送
        if (!TextUtils.isEmpty(deviceCommand.getIdentify())) {
            // A named device that is not connected and in use is dropped without a log line.
            if (identifySet.contains(deviceCommand.getIdentify())) {
                sendDeviceCommand(deviceCommand);
            }
        } else if (deviceMap.size() == 1) {
            LogUtil.info(TAG, "sendDeviceData has only one device");
            // The loop runs once, and its break takes the single entry; the chosen identify is
            // written into the caller's command object. With zero or several connected devices and
            // no identify, nothing is sent and only a debug line is logged.
            for (UniteDevice uniteDevice : deviceMap.values()) {
                deviceCommand.setIdentify(uniteDevice.getIdentify());
                sendDeviceCommand(deviceCommand);
                break;
            }
        } else {
            LogUtil.debug(TAG, "sendDeviceData go to else branch");
        }
    }

    /**
     * 删除绑定设备
     *
     * @param uniteDevice Device
     */
    public void unPairDevice(UniteDevice uniteDevice) {
        LogUtil.info("WearLinkOperator", "enter unPairDevice.");
        // Unpairing runs on the operator's executor, so this returns before the device is removed.
        wearLinkOperator.executor.execute(new UnPairDeviceRunnable(wearLinkOperator, uniteDevice));
    }

    /**
     * 构建声明明细内容
     */
    public final String constructDeclarations(Map<String, String> declarations, int group, long ts) {
        // Null or empty input gives an empty string, not an error.
        if (null == declarations || declarations.isEmpty()) {
            LogUtil.error(TAG, "invalid declarations in constructDeclarations.");
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Group TLV: tag 4, length 1, then the group as one byte; it is the same for every entry.
        String groupStr = HEXUtils.intToHex(4)
            + HEXUtils.intToHex(1)
            + HEXUtils.intToHex(group);

        // Each entry becomes one item: key TLV (tag 3), group TLV, value TLV (tag 5) and timestamp
        // TLV (tag 6), wrapped in tag 130 (0x82) whose length is the byte count of that body. Each
        // length is the hex string's length / 2; a key hex-encoded as four characters gives length
        // 2. Items follow the map's iteration order.
        for (Map.Entry<String, String> entry : declarations.entrySet()) {
            // 增加key
            String appIdHex = HEXUtils.stringToHex(entry.getKey());
            String appIdStr = HEXUtils.intToHex(3)
                + HEXUtils.intToHex(appIdHex.length() / 2)
                + appIdHex;

            // 增加value
            String phoneMcc = HEXUtils.stringToHex(entry.getValue());
            String phoneMccStr = HEXUtils.intToHex(5)
                + HEXUtils.intToHex(phoneMcc.length() / 2)
                + phoneMcc;

            // 增加声明的时间戳
            String timestampHex = HEXUtils.stringToHex(String.valueOf(ts));
            // The timestamp is sent as the hex of the decimal text of ts, not as binary, and the
            // same ts is used for every entry.
            String timestampStr = HEXUtils.intToHex(6)
                + HEXUtils.intToHex(timestampHex.length() / 2)
                + timestampHex;

            // 组装单条声明
            String dataContent = appIdStr + groupStr + phoneMccStr + timestampStr;
            String dataItem =
                HEXUtils.intToHex(130) + HEXUtils.intToHex(dataContent.length() / 2) + dataContent;
            builder.append(dataItem);
        }
        return builder.toString();
    }

    /**
     * 取消应答定时任务
     *
     * @param timerTaskId 定时任务ID
     */
    public void cancelAckTimerTask(String timerTaskId) {
        // Empty ids are rejected here, before they reach the helper.
        if (TextUtils.isEmpty(timerTaskId)) {
            LogUtil.error(TAG, "cancelAckTimerTask parameter is invalid");
            return;
        }
        uniteDeviceHelper.cancelAckTimerTask(timerTaskId);
    }

    /**
     * 注册连接状态
     *
     * @param deviceId 设备id
     * @param key key
     * @param clientCallback 回调
     */
    public void registerConnectStatus(String deviceId, String key, ConnectStatusListener clientCallback) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(key) || clientCallback == null) {
            LogUtil.error(TAG, "registerConnectStatus parameter is invalid");
            return;
        }
        // A new one-entry map replaces whatever was registered for this device id, so a second key
        // registered for the same id drops the first listener.
        Map<String, ConnectStatusListener> map = new HashMap<>();

        map.put(key, clientCallback);
        connectStatusListeners.put(deviceId, map);
    }

    /**
     * 根据deviceId获取identify
     *
     * @param deviceId 设备id
     * @return identify
     */
    public String getIdentify(String deviceId) {
        // Returns an empty string, never null, when the id is empty or no device with a non-empty
        // identify is found.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error(TAG, "getIdentify parameter is invalid");
            return "";
        }
        // getUniteDevice returns an empty record rather than null on a miss, so the identify check
        // below covers the not-found case.
        UniteDevice uniteDevice = getUniteDevice(deviceId);
        if (TextUtils.isEmpty(uniteDevice.getIdentify())) {
            LogUtil.error(TAG, "get device identify by device id failed.");
            return "";
        }
        return uniteDevice.getIdentify();
    }

    /**
     * 通过deviceId获取设备信息
     *
     * @param deviceId 设备id
     * @return 设备信息
     */
    public UniteDevice getUniteDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return new UniteDevice();
        }
        // The connected-device cache is tried first. A cached record without an identify falls
        // through to a scan of the full list by wear-engine id.
        UniteDevice uniteDevice = connectedDevices.get(deviceId);
        if (uniteDevice != null && !TextUtils.isEmpty(uniteDevice.getIdentify())) {
            return uniteDevice;
        }

        return getUniteDeviceByIdOrMac(deviceId, false);
    }

    /**
     * 通过deviceId或mac获取设备信息
     *
     * @param deviceId deviceId
     * @param isMac 是否通过mac获取
     * @return UniteDevice
     */
    public UniteDevice getUniteDeviceByIdOrMac(String deviceId, boolean isMac) {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error(TAG, "invalid parameters in getUniteDeviceByIdOrMac.");
            return new UniteDevice();
        }

        // On any miss, a new empty UniteDevice is returned instead of null, so callers test its
        // fields rather than the reference.
        Map<String, UniteDevice> deviceList = getDeviceList();
        if (null == deviceList) {
            LogUtil.error(TAG, "deviceList is null in getUniteDeviceByIdOrMac.");
            return new UniteDevice();
        }
        LogUtil.info(TAG, "getUniteDeviceByIdOrMac deviceList size: ", deviceList.size());

        for (UniteDevice uniteDevice : deviceList.values()) {
            if (uniteDevice == null || uniteDevice.getDeviceInfo() == null) {
                LogUtil.error(TAG, "invalid uniteDevice in getUniteDeviceByIdOrMac.");
                continue;
            }
            // With isMac true the id is compared against identify; with false, against the
            // wear-engine device id. The first match in iteration order wins, and records lacking
            // device info are skipped.
            if (deviceId.equals(isMac ? uniteDevice.getIdentify()
                : uniteDevice.getDeviceInfo().getWearEngineDeviceId())) {
                return uniteDevice;
            }
        }
        LogUtil.error(TAG, "can not find uniteDevice in getUniteDeviceByIdOrMac.");
        return new UniteDevice();
    }

    /**
     * 初始化声明版本
     */
    public final void initStatementVersions() {
        // Both maps are keyed by statement name with a version string as value; running this again
        // overwrites the same keys.
        statementVersions.put("user_license_agreement", "20210415-20210415-20210415-0");
        statementVersions.put("huawei_mobile_service_statement", "20220101-20220101-20220101-20220101");
        statementVersions.put("operator_service_statement", "20201030-20201030-0-0");
        statementVersions.put("software_update_service_statement", "20220210-20220210-0-20211104");
        statementVersions.put("application_permission_switch_statement", "20201030-20201030-0-0");
        statementVersions.put("device_information_management", "20201030-20201030-0-0");
        statementVersions.put("iconnect_nearby_detect_service", "20201030-20201030-0-0");
        statementVersions.put("device_virtualization_statement", "20210415-20210415-0-0");
        statementVersions.put("system_application_networking_statement", "20210415-20210415-0-0");
        statementVersions.put("watch_statement_ability_dispatcher", "20211206-20211206-0-20211206");

        extraStatementVersions.put("location_service_statement", "20201030-20201030-0-20201030");
        extraStatementVersions.put("watch_notification_statement", "20201030-20201030-0-0");
        extraStatementVersions.put("smart_capabilities", "20200811-20200811-0-20200811");
        extraStatementVersions.put("hilinksvc_statement", "20200915-20200915-20200915-20200915");
        extraStatementVersions.put("user_experience_improvement_statement", "20211030-20211030-0-20211030");
        extraStatementVersions.put("watch_statement_ability_gallery", "20210420-20210420-20210420-20210420");
    }

    /**
     * 取消注册连接状态
     *
     * @param deviceId 设备id
     */
    public void unregisterConnectStatus(String deviceId) {
        // Removes every listener registered under this id, whatever its key.
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.error(TAG, "unregisterConnectStatus parameter is invalid");
            return;
        }
        connectStatusListeners.remove(deviceId);
    }

    /**
     * 处理设备数据上报
     *
     * @param deviceInfo 设备信息
     * @param length 数据长度
     * @param content 数据内容
     */
    private void reportDeviceData(DeviceInfo deviceInfo, int length, byte[] content) {
        // Data reports are dropped when no state callback is set.
        if (deviceStateCallback != null) {
            deviceStateCallback.onDeviceDataReportStatus(deviceInfo, length, content);
        } else {
            LogUtil.error(TAG, "mDeviceStateClientCallback is null.");
        }
    }

    /**
     * 中间件判断连接状态并回调中间件回调函数
     *
     * @param uniteDevice 设备信息
     * @param status 连接状态
     */
    private void notifyConnectChangeToMgr(UniteDevice uniteDevice, int status) {
        LogUtil.info(TAG, "Enter notifyConnectChangeToMgr: ", status);
        // A connect (status 2) first pushes device-side startup commands. The listener and
        // middleware steps below run for every status.
        if (status == 2) {
            // 通知设备连接状态(0135)
            ExternalDeviceCapability capability = uniteDevice.getCapability();
            // Only devices whose compatible capacity reports connect-status support get command
            // 1/53, with content 01 01 01 (length, status, page type). It goes through
            // sendDeviceCommand, so the OTA gate applies.
            if (capability != null && capability.getCompatibleCapacity() != null
                && capability.getCompatibleCapacity().isSupportConnectStatus()) {
                DeviceCommand command = new DeviceCommand();
                command.setServiceId(1);
                command.setCommandId(53);
                int length = 1;
                int connectStatus = 1;
                int pageType = 1;
                byte[] data = HEXUtils.hexToBytes(HEXUtils.intToHex(length) + HEXUtils.intToHex(connectStatus)
                    + HEXUtils.intToHex(pageType));
                command.setDataContent(data);
                command.setDataLen(data.length);
                command.setIdentify(uniteDevice.getIdentify());
                sendDeviceCommand(command);
                LogUtil.info(TAG, "notifyConnectChangeToMgr: 0135");
            } else {
                LogUtil.info(TAG, "notifyConnectChangeToMgr: 0135 not support!");
            }

            // 发送国家码
            String deviceName = uniteDevice.getDeviceInfo().getDeviceName();
            // The country-code step applies only to devices whose name begins with a fixed prefix
            // and that report capability 30.
            if (deviceName.startsWith("HUAWEI Band HA590")) {
                DeviceInfo deviceInfo = uniteDevice.getDeviceInfo();
                if (!CapabilityUtil.isSupportCapability(deviceInfo.getWearEngineDeviceId(), 30)) {
                    LogUtil.error(TAG, "sendCountryCode no support 1A0A");
                } else {
                    int codeValueStruct = 1;
                    int policyTypeStruct = 2;
                    int loopNumberStruct = 1;
                    Configuration config = BaseApplication.getContext().getResources().getConfiguration();
                    String countryCode = config.locale.getCountry();
                    // 如果拿不到区域码，不发送给手环
                    if (StringUtil.isEmpty(countryCode)) {
                        LogUtil.error(TAG, "countryCode is empty");
                    } else {
                        // Payload: tag 1 with the country code's byte length and bytes, then tag
                        // 2, length 1, value 1. A two-letter code gives 01 02, its two bytes, then
                        // 02 01 01. It is sent to service 0x1A command 0x0A through TlvUtils2, not
                        // sendDeviceCommand, so no ack timer or OTA check applies.
                        StringBuilder codeValueSb = new StringBuilder();
                        codeValueSb.append(HEXUtils.intToHex(codeValueStruct));
                        codeValueSb.append(HEXUtils.intToHex(HEXUtils.stringToHex(countryCode).length() / 2));
                        codeValueSb.append(HEXUtils.stringToHex(countryCode));
                        String policyTypeSb = HEXUtils.intToHex(policyTypeStruct)
                            + HEXUtils.intToHex(loopNumberStruct)
                            + HEXUtils.intToHex(loopNumberStruct);
                        String countryCodeTlv = codeValueSb + policyTypeSb;
                        LogUtil.info(TAG, "sendCountryCode tlv:", countryCodeTlv);
                        TlvUtils2.sendTlvData(HEXUtils.hexToBytes(countryCodeTlv), deviceInfo.getDeviceMac(), 0x1A, 0x0A);
                    }
                }
            }
        }
        // Every registered map is scanned. A listener fires only when its inner key equals this
        // device's wear-engine id, so a null id notifies no one.
        for (Map<String, ConnectStatusListener> map : connectStatusListeners.values()) {
            for (Map.Entry<String, ConnectStatusListener> entry : map.entrySet()) {
                if (!entry.getKey().equals(uniteDevice.getDeviceInfo().getWearEngineDeviceId())) {
                    continue;
                }
                ConnectStatusListener clientCallback = entry.getValue();
                if (clientCallback != null) {
                    clientCallback.onConnectStatusChanged(uniteDevice, status);
                }
            }
        }
        if (deviceStateCallback != null) {
            // The owning MiddleWareImpl is reached through the callback implementation's enclosing
            // instance, which is why the cast must hold.
            MiddleWareImpl middleWare = ((MiddleWareImpl.DeviceStateCallbackImpl) deviceStateCallback).this$0;
            if (uniteDevice.getDeviceInfo() == null) {
                LogUtil.error("MiddleWareImpl", "Null Device is invalid.");
                return;
            }
            LogUtil.info("MiddleWareImpl", "onConnectStatusChanged: ", status);
            // Statuses outside 0..5 stop here, after the listeners above have already been told.
            if (status < 0 || status > 5) {
                LogUtil.error("MiddleWareImpl", "Not connect status;[status:", status, "].");
                return;
            }
            String deviceId = uniteDevice.getDeviceInfo().getWearEngineDeviceId();
            // The middleware callback gets a JSON DeviceStatusResult with id, name, MAC and
            // status, always with the success code.
            if (middleWare.connectStatusCallback != null) {
                Gson gson = new Gson();
                String deviceMac = uniteDevice.getDeviceInfo().getDeviceMac();
                LogUtil.info("MiddleWareImpl", "onConnectStatusChanged mac:", CommonUtil.fuzzyData(deviceMac));
                DeviceStatusResult result = new DeviceStatusResult(deviceId,
                    uniteDevice.getDeviceInfo().getDeviceName(), deviceMac, status);
                middleWare.connectStatusCallback.onResult(RtnMsg.SUCCESS.getCode(), gson.toJson(result));
            }
            // A disconnect drops the device's cached sensor processor; a connect seeds its stored
            // settings.
            if (status == 3) {
                // 断开连接时清理传感器处理缓存
                EngineChannelMgr engineChannelMgr = EngineChannelMgr.getInstance();
                if (TextUtils.isEmpty(deviceId)) {
                    LogUtil.error("EngineChannelMgr", "deviceId is empty in clearSensorProcessorCache.");
                } else {
                    engineChannelMgr.sensorProcessorCache.remove(deviceId);
                }
            } else if (status == 2) {
                if (!TextUtils.isEmpty(deviceId)) {
                    // 初始化设备的本地配置，首次连接时下发默认设置
                    InfoStorageManager infoStorageManager = InfoStorageManager.getInstance();
                    if (TextUtils.isEmpty(deviceId)) {
                        LogUtil.error("InfoStorageManager", "device id is empty in initDeviceSpWithId.");
                    } else {
                        // Devices with capability 106 get ECG switch value 3 cached and synced on
                        // every connect, before the stored-settings check.
                        if (CapabilityUtil.isSupportCapability(deviceId, 106)) {
                            LogUtil.info("InfoStorageManager", "device support ecgSwitch capability");
                            infoStorageManager.ecgSwitchCache.put(deviceId, 3);
                            infoStorageManager.syncEcgSwitch(deviceId);
                        }
                        String spName = InfoStorageManager.getSpName(deviceId);
                        if (TextUtils.isEmpty(spName)) {
                            LogUtil.error("InfoStorageManager",
                                "Invalid spName for current device in initDeviceSpWithId.");
                        } else if (ContextUtil.getContext() == null) {
                            LogUtil.error("InfoStorageManager", "Context is null in initDeviceSpWithId.");
                        } else {
                            SharedPreferences sharedPreferences = ContextUtil.getContext()
                                .getSharedPreferences(spName, 0);
                            // The isSpInitialized flag separates a first connect, which writes and
                            // pushes defaults, from later connects. On later connects only smart
                            // watches act: they resend the stored lost-reminder switch, which is
                            // -1 when it was never stored.
                            if (sharedPreferences == null) {
                                LogUtil.error("InfoStorageManager",
                                    "Current sharedPreferences is null in innerInit.");
                            } else if (sharedPreferences.getBoolean("isSpInitialized", false)) {
                                LogUtil.info("InfoStorageManager",
                                    "No need re-init for a bonded device in innerInit.");
                                if (CapabilityUtil.isSmartWatch(deviceId)) {
                                    LogUtil.info("InfoStorageManager", "isSmartWatch in innerInit.");
                                    try {
                                        int btLostReminderSwitch = sharedPreferences.getInt("BTLostReminderSwitch", -1);
                                        BtLostReminderManager.InstanceHolder.INSTANCE.setBtLostReminderSwitch(deviceId,
                                            btLostReminderSwitch, infoStorageManager.settingCallback);
                                    } catch (RemoteException e) {
                                        LogUtil.error("InfoStorageManager",
                                            "SmartWatch Reset BtLossRemindSwitch error in innerInit.");
                                    }
                                }
                            } else {
                                // Defaults are written locally first and then pushed to the
                                // device. apply writes to disk asynchronously but updates the
                                // in-memory values at once.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("isSpInitialized", true);
                                editor.putInt("notificationPushSwitch", 0);
                                editor.putStringSet("notificationTrustList",
                                    InfoStorageManager.DEFAULT_NOTIFICATION_TRUST_LIST);
                                editor.putString("language", infoStorageManager.getLanguage());
                                editor.putInt("unit", 0);
                                editor.putInt("staticMinHRAlarmSwitch", 0);
                                editor.putInt("staticMinHRAlarmThreshold", -1);
                                editor.putInt("staticMaxHRAlarmSwitch", 0);
                                editor.putInt("staticMaxHRAlarmThreshold", -1);
                                editor.putInt("bloodOxygenAlarmSwitch", 0);
                                editor.putInt("bloodOxygenAlarmThreshold", -1);
                                editor.putInt("continueMeasureHeartRateSwitch", 1);
                                editor.putInt("TRUSleepSwitch", 0);
                                editor.putInt("bloodOxygenSwitch", 0);
                                // Capability 154 decides whether the sedentary reminder defaults
                                // on (1) or off (0), and which manager pushes it below.
                                if (CapabilityUtil.isSupportCapability(deviceId, 154)) {
                                    editor.putInt("sedentaryReminderSwitch", 1);
                                } else {
                                    editor.putInt("sedentaryReminderSwitch", 0);
                                }
                                editor.putInt("BTLostReminderSwitch", 1);
                                editor.putInt("autoLightScreen", 1);
                                editor.apply();
                                if (TextUtils.isEmpty(deviceId)) {
                                    LogUtil.error("InfoStorageManager",
                                        "Invalid deviceId in handleInitialSettingSend.");
                                } else {
                                    // Settings are pushed one after another. A RemoteException
                                    // ends the remaining pushes, while the defaults already
                                    // applied locally, including isSpInitialized, are kept.
                                    try {
                                        LanguageSettingManager.InstanceHolder.INSTANCE.sendLanguageAndUnit(deviceId,
                                            infoStorageManager.getLanguage(), 0, infoStorageManager.settingCallback);
                                        FitnessManager fitnessManager = FitnessManager.InstanceHolder.INSTANCE;
                                        fitnessManager.setStaticMinHeartRateAlarm(deviceId, 0, -1,
                                            infoStorageManager.settingCallback);
                                        fitnessManager.setStaticMaxHeartRateAlarm(deviceId, 0, -1,
                                            infoStorageManager.settingCallback);
                                        fitnessManager.setBloodOxygenAlarm(deviceId, 0, -1,
                                            infoStorageManager.settingCallback);
                                        fitnessManager.setContinueMeasureHeartRate(deviceId, 1,
                                            infoStorageManager.settingCallback);
                                        fitnessManager.setTruSleepSwitch(deviceId, 0,
                                            infoStorageManager.settingCallback);
                                        fitnessManager.setBloodOxygenSwitch(deviceId, 0,
                                            infoStorageManager.settingCallback);
                                        if (CapabilityUtil.isSupportCapability(deviceId, 154)) {
                                            LogUtil.info("InfoStorageManager",
                                                "device support new three circle capability");
                                            // With capability 154, the value is read back through
                                            // InfoStorageManager instead of passed as a constant,
                                            // and sent with the current time in epoch seconds.
                                            int sedentaryReminderSwitch = InfoStorageManager.InstanceHolder.INSTANCE
                                                .getIntValue(deviceId, "sedentaryReminderSwitch");
                                            int currentTime = (int) (System.currentTimeMillis() / 1000L);
                                            SedentaryReminderManager.getInstance().setSedentaryReminder(deviceId,
                                                sedentaryReminderSwitch, currentTime);
                                        } else {
                                            fitnessManager.setSedentaryReminder(deviceId, 0,
                                                infoStorageManager.settingCallback);
                                        }
                                        BtLostReminderManager.InstanceHolder.INSTANCE.setBtLostReminderSwitch(deviceId,
                                            1, infoStorageManager.settingCallback);
                                        AutoLightScreenManager.InstanceHolder.INSTANCE.setAutoLightScreen(deviceId,
                                            1, infoStorageManager.settingCallback);
                                    } catch (RemoteException e) {
                                        LogUtil.error("InfoStorageManager", "init default setting error");
                                    }
                                }
                            }
                        }
                    }
                }
                // On every connect, whether or not a device id exists, the system notification
                // listener is restarted when the middleware reports it as not started.
                if (!MiddleWareImpl.isSystemNotificationMgrStarted(middleWare)) {
                    LogUtil.error("MiddleWareImpl",
                        "start system notification mgr to receive notification when device connect.");
                    Context context = ContextUtil.getContext();
                    if (context == null) {
                        LogUtil.error("MiddleWareImpl", "restartSystemNotificationMgr context is null.");
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // 先禁用再启用组件以重新绑定通知监听服务
                        PackageManager packageManager = context.getPackageManager();
                        if (packageManager != null) {
                            packageManager.setComponentEnabledSetting(
                                new ComponentName(context, SystemNotificationMgr.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            packageManager.setComponentEnabledSetting(
                                new ComponentName(context, SystemNotificationMgr.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        }
                    } else {
                        // Below Android 12 the service is started directly. An
                        // IllegalStateException, such as one thrown when background service starts
                        // are not allowed, is only logged.
                        try {
                            context.startService(new Intent(context, SystemNotificationMgr.class));
                        } catch (IllegalStateException e) {
                            LogUtil.error("MiddleWareImpl", "restartSystemNotificationMgr IllegalStateException.");
                        }
                    }
                }
            }
        }
    }

    private void notifyUserSelect(DeviceCommand deviceCommand) {
        // Repeats sendDeviceData's check, so only 1/48 commands reach the latch.
        if (deviceCommand.getServiceId() != 1 || deviceCommand.getCommandId() != 48) {
            return;
        }
        byte[] content = deviceCommand.getDataContent();
        HandshakeManager handshakeManager = HandshakeManager.InstanceHolder.INSTANCE;
        // The selection is delivered only while the handshake's current step is the startup-guide
        // user setting command; otherwise it is dropped.
        if (!(handshakeManager.getCurrentCommand() instanceof StartupGuideUserSettingCommand)) {
            LogUtil.error(TAG, "Command is not instanceof StartupGuideUserSettingCommand");
            return;
        }
        StartupGuideUserSettingCommand userSettingCommand
            = (StartupGuideUserSettingCommand) handshakeManager.getCurrentCommand();
        if (content == null) {
            LogUtil.error("StartupGuideUserSettingCommand", "commandContent is null in notifyUserSelect.");
            return;
        }
        // 保存用户选择并唤醒等待中的启动引导流程
        userSettingCommand.userSelectContent = content.clone();
        // The count-down comes after the cloned content is stored, so the thread awaiting this
        // latch can read the selection. The clone keeps later changes to the caller's array from
        // reaching it.
        userSettingCommand.userSelectLatch.countDown();
    }
}
