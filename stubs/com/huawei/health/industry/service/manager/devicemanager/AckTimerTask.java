// Stand-in for the wear SDK's service side (not served): sends a command again while its answer is missing, up to a number of times.
package com.huawei.health.industry.service.manager.devicemanager;

import com.huawei.health.industry.service.entity.DeviceCommand;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.unitedevice.entity.UniteDevice;

import java.util.TimerTask;

/**
 * Each run resends the command until maxResends resends are done; the next run cancels the task
 * and drops it from helper.ackTimerTasks.
 */
public class AckTimerTask extends TimerTask {
    final String id;
    private final UniteDeviceHelper helper;
    private final String action;
    private final int maxResends;
    private final DeviceCommand command;
    private final UniteDevice device;
    private int resends;

    public AckTimerTask(UniteDeviceHelper helper, String action, int maxResends, DeviceCommand command,
            UniteDevice device, String id) {
        this.helper = helper;
        this.action = action;
        this.maxResends = maxResends;
        this.command = command;
        this.device = device;
        this.id = id;
    }

    @Override
    public void run() {
        if (resends++ < maxResends) {
            LogUtil.warn("AckTimerTask", "no answer to ", action, ", sending again");
            helper.sendCommand(device, command);
        } else {
            LogUtil.error("AckTimerTask", "no answer to ", action, ", given up");
            cancel();
            helper.ackTimerTasks.remove(this);
        }
    }
}
