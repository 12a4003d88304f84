// Stand-in for the wear SDK's device link (not served): a plain stand-in device behind it. The device keeps
// the commands sent to it, answers each that wants a reply with the TLV error code of success, and its
// connecting or disconnecting reaches the registered status callbacks.
package com.huawei.health.industry.service.wearlink;

import android.os.Handler;
import android.os.Looper;

import com.huawei.devicesdk.api.DevicesManagement;
import com.huawei.devicesdk.callback.DeviceStatusChangeCallback;
import com.huawei.devicesdk.callback.MessageReceiveCallback;
import com.huawei.devicesdk.entity.DataFrame;
import com.huawei.devicesdk.entity.DeviceInfo;
import com.huawei.devicesdk.entity.ExternalDeviceCapability;
import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.logmodel.utils.TlvUtils2;
import com.huawei.health.industry.service.manager.devicemanager.handshake.HandshakeManager;
import com.huawei.health.industry.service.utils.CapabilityUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;
import com.huawei.unitedevice.entity.UniteDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class WearLinkOperator {
    private static final String TAG = "WearLinkOperator";
    private static final WearLinkOperator INSTANCE = new WearLinkOperator();

    /** The link's thread (the main looper): device answers and unpairing run there. */
    public final Executor executor = task -> new Handler(Looper.getMainLooper()).post(task);
    private final Map<String, DeviceStatusChangeCallback> statusCallbacks = new ConcurrentHashMap<>();
    private final Map<String, MessageReceiveCallback> messageCallbacks = new ConcurrentHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private volatile List<Supplier<Object>> handshakeSteps = List.of();
    private volatile boolean isRegistered;

    public static WearLinkOperator getInstance() {
        return INSTANCE;
    }

    /** Keeps the handshake steps a connecting device goes through. */
    public void initDeviceService(List<Supplier<Object>> steps) {
        handshakeSteps = steps;
    }

    /** From now on devices connecting and disconnecting are reported. */
    public void registerDeviceService() {
        isRegistered = true;
    }

    public void registerDeviceStatusCallback(String callbackId, DeviceStatusChangeCallback callback) {
        statusCallbacks.put(callbackId, callback);
    }

    public void registerMessageReceiveCallback(String callbackId, MessageReceiveCallback callback) {
        messageCallbacks.put(callbackId, callback);
    }

    /** A connected device keeps the command (service, command, TLVs in hex) and answers it if it wants a reply. */
    public void sendCommand(UniteDevice device, DeviceCommand command) {
        String head = HEXUtils.intToHex(command.getServiceId()) + HEXUtils.intToHex(command.getCommandId());
        byte[] content = command.getDataContent() == null ? new byte[0] : command.getDataContent();
        if (!keep(device.getIdentify(), head + HEXUtils.byteToHex(content)) || !command.getNeedAck()) {
            return;
        }
        String success = HEXUtils.intToHex(TlvUtils2.ERROR_CODE_TAG) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(0);
        executor.execute(() -> report(device.getIdentify(), head + success));
    }

    /** A P2P message to a watch app; false when the device is not connected. */
    boolean sendP2pMessage(String identify, String packageName, byte[] message) {
        return keep(identify, "p2p " + packageName + " " + HEXUtils.byteToHex(message));
    }

    private boolean keep(String identify, String entry) {
        UniteDevice target = identify == null ? null : DevicesManagement.getInstance().getDeviceList().get(identify);
        if (target == null || target.getDeviceInfo().getDeviceConnectState() != 2) {
            LogUtil.warn(TAG, "device not connected, dropped: ", entry);
            return false;
        }
        received.computeIfAbsent(identify, key -> new CopyOnWriteArrayList<>()).add(entry);
        return true;
    }

    /** The bond is removed; a connected device disconnects first. */
    public void unPairDevice(UniteDevice device) {
        UniteDevice bonded = DevicesManagement.getInstance().getDeviceList().get(String.valueOf(device.getIdentify()));
        if (bonded != null && bonded.getDeviceInfo().getDeviceConnectState() == 2) {
            disconnectDevice(bonded.getIdentify());
        }
        DevicesManagement.getInstance().getDeviceList().remove(String.valueOf(device.getIdentify()));
    }

    /** Control: a smart watch comes in reach and connects (bonding on the first time); returns it. */
    public UniteDevice connectDevice(String name, String mac, String wearEngineId) {
        UniteDevice device = DevicesManagement.getInstance().getDeviceList().computeIfAbsent(mac, key -> {
            DeviceInfo info = new DeviceInfo();
            info.setDeviceMac(mac);
            info.setDeviceName(name);
            info.setWearEngineDeviceId(wearEngineId);
            info.setDeviceType(CapabilityUtil.SMART_WATCH);
            UniteDevice bonded = new UniteDevice();
            bonded.setIdentify(mac);
            bonded.setDeviceInfo(info);
            bonded.setCapability(new ExternalDeviceCapability());
            return bonded;
        });
        device.getDeviceInfo().setUsing(true);
        device.getDeviceInfo().setDeviceConnectState(2);
        for (Supplier<Object> step : handshakeSteps) {
            HandshakeManager.getInstance().setCurrentCommand(step.get());
        }
        changeStatus(device, 2);
        return device;
    }

    /** Control: the device drops the link; it stays bonded. */
    public void disconnectDevice(String mac) {
        UniteDevice device = DevicesManagement.getInstance().getDeviceList().get(mac);
        if (device != null) {
            device.getDeviceInfo().setDeviceConnectState(3);
            changeStatus(device, 3);
        }
    }

    /** Control: the device sends a frame (service, command, TLVs in hex). */
    public void report(String mac, String frameHex) {
        UniteDevice device = DevicesManagement.getInstance().getDeviceList().get(mac);
        if (device == null || device.getDeviceInfo().getDeviceConnectState() != 2) {
            return;
        }
        for (MessageReceiveCallback callback : messageCallbacks.values()) {
            callback.onDataReceived(device.getDeviceInfo(), new DataFrame(HEXUtils.hexToBytes(frameHex)), 0);
        }
    }

    /** Control: what the device received, oldest first. */
    public List<String> received(String mac) {
        return new ArrayList<>(received.getOrDefault(mac, List.of()));
    }

    /** Control: forgets every device and what it received. */
    public void reset() {
        DevicesManagement.getInstance().getDeviceList().clear();
        received.clear();
    }

    private void changeStatus(UniteDevice device, int status) {
        if (!isRegistered) {
            return;
        }
        for (DeviceStatusChangeCallback callback : statusCallbacks.values()) {
            callback.onConnectStatusChanged(device.getDeviceInfo(), status, 0);
        }
    }
}
