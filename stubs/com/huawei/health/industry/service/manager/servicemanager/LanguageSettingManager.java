// Stand-in for the wear SDK's service side (not served): the watch's language and unit system.
package com.huawei.health.industry.service.manager.servicemanager;

import android.os.RemoteException;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.hwcommonmodel.utils.HEXUtils;

public class LanguageSettingManager {
    public static class InstanceHolder {
        public static final LanguageSettingManager INSTANCE = new LanguageSettingManager();
    }

    /** Sends the language tag (tag 1, UTF-8) and the unit system (tag 2: 0 metric, 1 imperial). */
    public void sendLanguageAndUnit(String deviceId, String language, int unit, IServiceCallback callback)
            throws RemoteException {
        String languageHex = HEXUtils.stringToHex(language);
        SettingSender.send(deviceId, 1, 12, HEXUtils.intToHex(1) + HEXUtils.intToHex(languageHex.length() / 2)
            + languageHex + HEXUtils.intToHex(2) + HEXUtils.intToHex(1) + HEXUtils.intToHex(unit), callback);
    }
}
