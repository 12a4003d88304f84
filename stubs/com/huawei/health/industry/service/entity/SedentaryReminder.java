// Stand-in for the wear SDK's service side (not served): the sedentary reminder setting, the watch's defaults but the switch.
package com.huawei.health.industry.service.entity;

public class SedentaryReminder {
    private int reminderEnable;
    /** Minutes without moving before a reminder. */
    private final int reminderInterval = 60;
    /** Hour in the high byte, minute in the low byte: 08:00 to 22:00. */
    private final int reminderStart = 8 << 8;
    private final int reminderEnd = 22 << 8;
    /** Days of the week, one bit each (Monday lowest): every day. */
    private final int reminderCycle = 0x7F;

    public int getReminderEnable() {
        return reminderEnable;
    }

    public void setReminderEnable(int reminderEnable) {
        this.reminderEnable = reminderEnable;
    }

    public int getReminderInterval() {
        return reminderInterval;
    }

    public int getReminderStart() {
        return reminderStart;
    }

    public int getReminderEnd() {
        return reminderEnd;
    }

    public int getReminderCycle() {
        return reminderCycle;
    }
}
