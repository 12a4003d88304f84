// Stand-in for the wear SDK's service side (not served): which devices are taking a firmware (OTA) update.
package com.huawei.health.industry.service.manager.devicemanager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class OtaStatusManager {
    private static final Set<String> UPDATING = ConcurrentHashMap.newKeySet();

    private OtaStatusManager() {
    }

    public static boolean isOtaUpdating(String identify) {
        return identify != null && UPDATING.contains(identify);
    }

    /** The OTA service marks a device's update as running or over. */
    public static void setOtaUpdating(String identify, boolean isUpdating) {
        if (isUpdating) {
            UPDATING.add(identify);
        } else {
            UPDATING.remove(identify);
        }
    }
}
