/*
 * Computes the epoch milliseconds of 00:00:00.000 today.
 */
package com.zentavel.training.app.plugins.util;

import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtils {
    /**
     * 今天零点的时间戳（毫秒）
     */
    public static long getMidnightTimestamp() {
        // Uses the default time zone, so at 15:42 local time the result is that same day's local
        // midnight, not UTC midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
