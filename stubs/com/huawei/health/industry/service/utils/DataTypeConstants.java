// Stand-in for the wear SDK's service side (not served): the daily-health sync commands of service 7.
package com.huawei.health.industry.service.utils;

import java.util.Set;

public final class DataTypeConstants {
    /** Total-frame queries: sample points (10), activity status (12). */
    public static final Set<Integer> TOTAL_FRAME_COMMAND_IDS = Set.of(10, 12);
    /** Their frames: each total-frame command plus one. */
    public static final Set<Integer> FRAME_COMMAND_IDS = Set.of(11, 13);

    private DataTypeConstants() {
    }
}
