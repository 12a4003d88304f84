// Stand-in for the wear SDK's service side (not served): the sedentary reminder of devices with the activity rings (capability 154).
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.hwcommonmodel.utils.HEXUtils;

public final class SedentaryReminderManager {
    private static final SedentaryReminderManager INSTANCE = new SedentaryReminderManager();

    public static SedentaryReminderManager getInstance() {
        return INSTANCE;
    }

    /** Sends 7.7: the switch (tag 2) and the time it was set (tag 7, epoch seconds) nested under tag 129. */
    public void setSedentaryReminder(String deviceId, int reminderSwitch, int time) {
        String content = HEXUtils.intToHex(2) + HEXUtils.intToHex(1) + HEXUtils.intToHex(reminderSwitch)
            + HEXUtils.intToHex(7) + HEXUtils.intToHex(4) + HEXUtils.int2Uint32Hex(time);
        try {
            String tlv = HEXUtils.intToHex(129) + HEXUtils.intToHex(content.length() / 2) + content;
            SettingSender.send(deviceId, 7, 7, tlv, null);
        } catch (RemoteException e) {
            LogUtil.error("SedentaryReminderManager", "setSedentaryReminder failed.");
        }
    }
}
