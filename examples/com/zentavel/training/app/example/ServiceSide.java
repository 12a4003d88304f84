package com.zentavel.training.app.example;

import android.os.Looper;

import com.huawei.dataaccess.EncryptUtil;
import com.huawei.devicesdk.connect.encrypt.EncryptStrategyGeneral;
import com.huawei.devicesdk.entity.CommandMessage;
import com.huawei.devicesdk.hichain.HiChainAuthManager;
import com.huawei.devicesdk.hichain.HiChainKeyProvider;
import com.huawei.devicesdk.util.SharePreferenceUtil;
import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.entity.CallbackIndex;
import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.entity.HeartRateZone;
import com.huawei.health.industry.service.manager.devicemanager.OtaStatusManager;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceHelper;
import com.huawei.health.industry.service.manager.devicemanager.UniteDeviceManager;
import com.huawei.health.industry.service.manager.devicemanager.handshake.HandshakeManager;
import com.huawei.health.industry.service.manager.devicemanager.handshake.StartupGuideUserSettingCommand;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.servicemanager.DictionaryServiceMgr;
import com.huawei.health.industry.service.manager.servicemanager.FitnessManager;
import com.huawei.health.industry.service.manager.servicemanager.FitnessMgrHelper;
import com.huawei.health.industry.service.manager.servicemanager.WorkoutServiceMgr;
import com.huawei.health.industry.service.manager.servicemanager.opendata.SyncThread;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthCache;
import com.huawei.health.industry.service.manager.servicemanager.opendata.dailyhealth.DailyHealthSyncCacheMgr;
import com.huawei.health.industry.service.middleware.MiddleWareImpl;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.hwcommonmodel.application.BaseApplication;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.hwencryptmodel.KeyStoreUtils;
import com.huawei.unitedevice.entity.UniteDevice;

import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the wear SDK's device service side (library calls, no module reaches them). Each static method is
 * a step of {@code examples/service-side.calls}, run by the host's {@code stub} step; what the SDK answers through
 * its callbacks is printed as {@code <- label code result}, the step's value as {@code = ...}.
 */
public final class ServiceSide {
    private static final WearLinkOperator LINK = WearLinkOperator.getInstance();

    private ServiceSide() {
    }

    /** A callback that prints each answer. */
    public static IServiceCallback printing(String label) {
        // Each answer prints as the label, the code and the result, so several callbacks can share
        // one output stream.
        return new IServiceCallback.Stub() {
            @Override
            public void onResult(int code, String result) {
                System.out.println("  <- " + label + " " + code + " " + result);
            }
        };
    }

    /** The app starts the service side: its context, the middleware (printing connection changes), fresh state. */
    public static String start() {
        BaseApplication.setContext(RuntimeEnvironment.getApplication());
        LINK.reset();
        UniteDeviceManager manager = UniteDeviceManager.getInstance();
        manager.connectedDevices.clear();
        manager.connectStatusListeners.clear();
        // Pending ack timers are cancelled before the list is cleared, so timers from an earlier
        // run cannot fire into this one.
        UniteDeviceHelper.getInstance().ackTimerTasks.forEach(task -> task.cancel());
        UniteDeviceHelper.getInstance().ackTimerTasks.clear();
        FitnessManager.InstanceHolder.INSTANCE.callbacks.clear();
        FitnessManager.InstanceHolder.INSTANCE.eventParams.clear();
        WorkoutServiceMgr.getInstance().eventParams.clear();
        WorkoutServiceMgr.getInstance().callbacks.clear();
        DictionaryServiceMgr.getInstance().eventParams.clear();
        DictionaryServiceMgr.getInstance().callbacks.clear();
        FitnessMgrHelper.getInstance().syncThreads.clear();
        DailyHealthSyncCacheMgr.Holder.INSTANCE.cacheMap.clear();
        // The new MiddleWareImpl is not kept here; its lambda prints every connection change it
        // reports.
        new MiddleWareImpl((code, result) -> System.out.println("  <- middleware " + code + " " + result));
        return "started";
    }

    /** A stand-in watch connects; a listener registered for its id prints; returns what the watch got on connecting. */
    public static List<String> connect(String name, String mac, String wearEngineId) {
        // The listener is registered under the wear engine id, which is used both as the key and
        // as the id.
        UniteDeviceManager.getInstance().registerConnectStatus(wearEngineId, wearEngineId,
            (device, status) -> System.out.println("  <- listener " + device.getIdentify() + " " + status));
        // Counting what the watch held before connecting means only frames sent during this
        // connect are returned; for example, 3 before and 5 after returns the last 2.
        int before = LINK.received(mac).size();
        LINK.connectDevice(name, mac, wearEngineId);
        return received(mac, LINK.received(mac).size() - before);
    }

    public static Map<String, Object> disconnect(String mac) {
        LINK.disconnectDevice(mac);
        return state(mac);
    }

    /** sendDeviceCommand; returns the watch's last command and the ack tasks waiting. */
    public static Map<String, Object> command(String identify, int serviceId, int commandId, String tlvHex,
            boolean needAck) {
        // Builds the command from hex TLV data, then sets the ack flag before sending, since that
        // flag decides whether an ack timer is queued.
        DeviceCommand command = command(identify, serviceId, commandId, tlvHex);
        command.setNeedAck(needAck);
        UniteDeviceManager.getInstance().sendDeviceCommand(command);
        return state(identify);
    }

    /** sendDeviceData (identify may be empty); returns each watch's last command and the startup guide's choice. */
    public static Map<String, Object> data(String identify, int serviceId, int commandId, String tlvHex) {
        UniteDeviceManager.getInstance().sendDeviceData(command(identify, serviceId, commandId, tlvHex));
        Map<String, Object> state = new LinkedHashMap<>();
        // Reports the last frame of every bonded device, because data without an identify is not
        // tied to a single watch.
        for (UniteDevice device : UniteDeviceHelper.getInstance().getDeviceList().values()) {
            List<String> got = LINK.received(device.getIdentify());
            state.put(device.getIdentify(), got.isEmpty() ? "" : got.get(got.size() - 1));
        }
        // The startup guide's choice is added only while the handshake's current step is that
        // command; otherwise the map lists devices alone.
        Object step = HandshakeManager.getInstance().getCurrentCommand();
        if (step instanceof StartupGuideUserSettingCommand) {
            byte[] choice = ((StartupGuideUserSettingCommand) step).userSelectContent;
            state.put("startupGuideChoice", HEXUtils.byteToHex(choice));
        }
        return state;
    }

    public static String ota(String identify, boolean isUpdating) {
        OtaStatusManager.setOtaUpdating(identify, isUpdating);
        return identify + (isUpdating ? " updating" : " updated");
    }

    /** One of FitnessManager's setters; returns its value and what the watch got last. */
    public static Map<String, Object> setting(String deviceId, String setter, int action, int value) throws Exception {
        FitnessManager fitness = FitnessManager.InstanceHolder.INSTANCE;
        IServiceCallback cb = printing(setter);
        String id = deviceId;
        boolean isSent;
        switch (setter) {
            case "bloodOxygenSwitch": isSent = fitness.setBloodOxygenSwitch(id, action, cb); break;
            case "bloodOxygenAlarm": isSent = fitness.setBloodOxygenAlarm(id, action, value, cb); break;
            case "staticMinHeartRateAlarm": isSent = fitness.setStaticMinHeartRateAlarm(id, action, value, cb); break;
            case "staticMaxHeartRateAlarm": isSent = fitness.setStaticMaxHeartRateAlarm(id, action, value, cb); break;
            case "continueMeasureHeartRate": isSent = fitness.setContinueMeasureHeartRate(id, action, cb); break;
            case "realTimeMeasureHeartRate": isSent = fitness.setRealTimeMeasureHeartRate(id, action, cb); break;
            case "truSleep": isSent = fitness.setTruSleepSwitch(id, action, cb); break;
            case "sedentaryReminder": isSent = fitness.setSedentaryReminder(id, action, cb); break;
            // Six thresholds are derived from the value; a value of 100 gives 100, 120, 140, 160,
            // 180 and 190.
            case "heartRateZone": isSent = fitness.setHeartRateInterval(id, new HeartRateZone(
                new int[]{value, value + 20, value + 40, value + 60, value + 80, value + 90}, 200, 60, 0, action, 190),
                cb); break;
            default: throw new IllegalArgumentException("no setter " + setter);
        }
        // The device id is first mapped to its identify, because the link records frames under the
        // identify.
        Map<String, Object> state = state(UniteDeviceManager.getInstance().getIdentify(deviceId));
        state.put("sent", isSent);
        return state;
    }

    /** getUniteDevice by id and getUniteDeviceByIdOrMac by MAC: the identify each finds. */
    public static Map<String, String> lookup(String deviceId, String mac) {
        UniteDeviceManager manager = UniteDeviceManager.getInstance();
        Map<String, String> found = new LinkedHashMap<>();
        // String.valueOf lets a found device with no identify print as null instead of failing.
        found.put("byId", String.valueOf(manager.getUniteDevice(deviceId).getIdentify()));
        found.put("byMac", String.valueOf(manager.getUniteDeviceByIdOrMac(mac, true).getIdentify()));
        return found;
    }

    public static String declarations(Map<String, String> declarations, int group, long timestamp) {
        return UniteDeviceManager.getInstance().constructDeclarations(declarations, group, timestamp);
    }

    public static String unregister(String deviceId) {
        UniteDeviceManager.getInstance().unregisterConnectStatus(deviceId);
        return "unregistered " + deviceId;
    }

    /** unPairDevice, then the link's thread runs; returns the bonded watches. */
    public static Object unpair(String mac) {
        // A device carrying only its identify, set to the MAC, is enough for this unpair call.
        UniteDevice device = new UniteDevice();
        device.setIdentify(mac);
        UniteDeviceManager.getInstance().unPairDevice(device);
        // Idling the main looper runs the posted unpair work, so the bonded list read next already
        // reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        return UniteDeviceHelper.getInstance().getDeviceList().keySet();
    }

    /** The watch sends a frame (service, command, TLVs in hex). */
    public static String report(String mac, String frameHex) {
        LINK.report(mac, frameHex);
        return "reported " + frameHex;
    }

    /** The last commands the watch received. */
    public static List<String> received(String mac, int count) {
        List<String> got = LINK.received(mac);
        // Returns at most the last count frames, or every frame when count is larger; the result
        // is a view backed by the link's list.
        return got.subList(Math.max(0, got.size() - count), got.size());
    }

    /** A printing callback waits for the answer to command 7.commandId (as the SDK's getters and setters save it). */
    public static String await(String deviceId, int commandId) {
        // The callback is saved under the device id and command id, so the answer to that command
        // reaches this printing callback.
        TlvUtils2.saveCallback(FitnessManager.InstanceHolder.INSTANCE.callbacks, new CallbackIndex(deviceId, commandId),
            printing("7." + commandId));
        return "waiting for 7." + commandId;
    }

    /** Printing subscriptions to the device's daily-health, workout and blood-pressure update events. */
    public static String subscribe(String deviceId) {
        // One index for the device serves all three managers; empty event parameters are stored
        // next to each saved callback.
        CallbackIndex index = new CallbackIndex(deviceId, 15);
        FitnessManager fitness = FitnessManager.InstanceHolder.INSTANCE;
        fitness.eventParams.put(index, Map.of());
        TlvUtils2.saveCallback(fitness.callbacks, index, printing("dailyHealthEvent"));
        WorkoutServiceMgr.getInstance().eventParams.put(index, Map.of());
        TlvUtils2.saveCallback(WorkoutServiceMgr.getInstance().callbacks, index, printing("workoutEvent"));
        DictionaryServiceMgr.getInstance().eventParams.put(index, Map.of());
        TlvUtils2.saveCallback(DictionaryServiceMgr.getInstance().callbacks, index, printing("bloodPressureEvent"));
        return "subscribed " + deviceId;
    }

    /** A daily-health sync of the window (epoch seconds) starts; its result prints as dailyHealthSync. */
    public static String sync(String deviceId, long start, long end) {
        DailyHealthCache cache = new DailyHealthCache(List.of(new long[]{start, end}));
        // The cache holds the single window for the device and must be in place before the thread
        // starts.
        DailyHealthSyncCacheMgr.Holder.INSTANCE.cacheMap.put(deviceId, cache);
        SyncThread syncThread = new SyncThread(deviceId, printing("dailyHealthSync"));
        // The thread is registered under the device id before it starts, so the manager can find
        // it while it runs.
        FitnessMgrHelper.getInstance().syncThreads.put(deviceId, syncThread);
        syncThread.start();
        return "syncing " + deviceId;
    }

    /**
     * Gives the device a key from one source (storedKey: sealed by the key store, storedHexKey: the older hex
     * form, keyProvider, deviceKey, hiChain), sets the base counter when above 0, then encrypts the command and
     * decrypts the result again.
     */
    public static Map<String, Object> crypto(String identify, String source, String commandHex, long baseCounter) {
        // Every call makes a fresh random 16-byte key, so the stored sources always hold a key the
        // device has not used before.
        byte[] key = EncryptUtil.generateRandomBytes(16);
        String keyHex = HEXUtils.byteToHex(key);
        switch (source) {
            case "storedKey": SharePreferenceUtil.saveIdentifyKeyToSharedPreferences(identify,
                "{\"version\":1,\"encryptData\":\"" + KeyStoreUtils.encrypt(key) + "\"}"); break;
            case "storedHexKey": SharePreferenceUtil.saveIdentifyKeyToSharedPreferences(identify,
                olderHexForm(identify, key)); break;
            case "keyProvider": HiChainKeyProvider.getInstance().setKey(identify, keyHex); break;
            case "deviceKey": EncryptUtil.setDeviceKey(identify, keyHex); break;
            case "hiChain": HiChainAuthManager.getInstance().setSessionKey(identify, keyHex); break;
            default: throw new IllegalArgumentException("no key source " + source);
        }
        if (baseCounter > 0) {
            EncryptStrategyGeneral.setEncryptBaseCounter(identify, baseCounter);
        }
        CommandMessage message = new CommandMessage();
        message.setCommand(HEXUtils.hexToBytes(commandHex));
        Map<String, Object> result = new LinkedHashMap<>();
        // encrypt replaces the message's command, so sent is the encrypted frame, and back
        // decrypts that same frame.
        result.put("encrypted", EncryptStrategyGeneral.encrypt(message, identify));
        result.put("sent", HEXUtils.byteToHex(message.getCommand()));
        byte[] back = EncryptStrategyGeneral.decryptReceiveData(message.getCommand(), identify);
        result.put("back", HEXUtils.byteToHex(back));
        // Only the stored sources are compared, checking whether the work key now in use is the
        // key just stored.
        result.put("keyIsNew", source.startsWith("stored") ? keyHex.equals(EncryptStrategyGeneral.getWorkKey(identify))
            : "n/a");
        result.put("counter", EncryptStrategyGeneral.baseCounters.get(identify));
        return result;
    }

    /** updateBaseCount ("stepBack") or clearCounterAndKey ("clear"); returns the counter and if a key is cached. */
    public static Map<String, Object> counter(String identify, String action) {
        // Any action other than stepBack clears both the counter and the cached key.
        if ("stepBack".equals(action)) {
            EncryptStrategyGeneral.updateBaseCount(identify);
        } else {
            EncryptStrategyGeneral.clearCounterAndKey(identify);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("counter", EncryptStrategyGeneral.baseCounters.get(identify));
        result.put("keyCached", EncryptStrategyGeneral.workKeys.containsKey(identify));
        return result;
    }

    /** decryptReceiveData of a frame: the command, or null. */
    public static String decrypt(String identify, String frameHex) {
        // The decrypted bytes go through String.valueOf, so the step always answers with a string.
        return String.valueOf(HEXUtils.byteToHex(EncryptStrategyGeneral.decryptReceiveData(
            HEXUtils.hexToBytes(frameHex), identify)));
    }

    /**
     * A work key in the older stored form: IV and AES-CBC ciphertext in hex, under the key derived from the
     * top two bits of the empty derivation mixed with the device's MAC (what decryptKeyData undoes).
     */
    public static String olderHexForm(String identify, byte[] workKey) {
        // Builds the mixing bytes from the characters of the MAC without colons, followed by the
        // extra text; they must be at least as long as the derived base key.
        byte[] mac = HEXUtils.hexToBytes(HEXUtils.stringToHex(identify.replace(":", "") + "0000"));
        byte[] base = EncryptUtil.deriveKey(new byte[0]);
        byte[] mixed = new byte[base.length];
        for (int i = 0; i < base.length; i++) {
            // The shift binds tighter than the XOR, so each base byte is shifted right by six
            // before it is mixed with the matching MAC byte.
            mixed[i] = (byte) ((base[i] & 0xFF) >> 6 ^ mac[i]);
        }
        byte[] iv = EncryptUtil.generateRandomBytes(16);
        byte[] sealed = EncryptUtil.encrypt(1, workKey, EncryptUtil.deriveKey(mixed), iv);
        // The IV comes first; a 16-byte IV fills the first 32 hex characters, and the ciphertext
        // follows.
        return HEXUtils.byteToHex(iv) + HEXUtils.byteToHex(sealed);
    }

    /**
     * Turns the hex TLV text into the command's data bytes; identify, service id and command id
     * are copied unchanged.
     */
    private static DeviceCommand command(String identify, int serviceId, int commandId, String tlvHex) {
        DeviceCommand command = new DeviceCommand();
        command.setIdentify(identify);
        command.setServiceId(serviceId);
        command.setCommandId(commandId);
        command.setDataContent(HEXUtils.hexToBytes(tlvHex));
        return command;
    }

    private static Map<String, Object> state(String mac) {
        Map<String, Object> state = new LinkedHashMap<>();
        List<String> got = LINK.received(mac);
        // last is empty when the watch has received nothing; connected lists every connected
        // device, not just this one.
        state.put("last", got.isEmpty() ? "" : got.get(got.size() - 1));
        state.put("connected", UniteDeviceManager.getInstance().connectedDevices.keySet());
        state.put("acksWaiting", UniteDeviceHelper.getInstance().ackTimerTasks.size());
        return state;
    }
}
