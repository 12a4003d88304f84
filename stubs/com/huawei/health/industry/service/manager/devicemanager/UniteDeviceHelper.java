// Stand-in for the wear SDK's service side (not served): the device manager's link to the device list and its ack tasks.
package com.huawei.health.industry.service.manager.devicemanager;

import com.huawei.devicesdk.api.DevicesManagement;
import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.wearlink.WearLinkOperator;
import com.huawei.unitedevice.entity.UniteDevice;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UniteDeviceHelper {
    private static final UniteDeviceHelper INSTANCE = new UniteDeviceHelper();

    /** Runs the ack tasks of commands waiting for the device's answer. */
    public final Timer ackTimer = new Timer("AckTimer", true);
    public final List<AckTimerTask> ackTimerTasks = new CopyOnWriteArrayList<>();

    public static UniteDeviceHelper getInstance() {
        return INSTANCE;
    }

    /** The bonded devices by MAC. */
    public Map<String, UniteDevice> getDeviceList() {
        return DevicesManagement.getInstance().getDeviceList();
    }

    public void sendCommand(UniteDevice device, DeviceCommand command) {
        WearLinkOperator.getInstance().sendCommand(device, command);
    }

    /** The device answered: the ack tasks of that service and command stop. */
    public void cancelAckTimerTask(String timerTaskId) {
        for (AckTimerTask task : ackTimerTasks) {
            if (task.id.equals(timerTaskId)) {
                task.cancel();
                ackTimerTasks.remove(task);
            }
        }
    }
}
