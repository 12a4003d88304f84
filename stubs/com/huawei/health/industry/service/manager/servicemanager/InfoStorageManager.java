// Stand-in for the wear SDK's service side (not served): the settings kept per device (SharedPreferences).
package com.huawei.health.industry.service.manager.servicemanager;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.health.industry.service.callback.IServiceCallback;
import com.huawei.health.industry.service.logmodel.logutil.LogUtil;
import com.huawei.health.industry.service.utils.ContextUtil;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InfoStorageManager {
    /** Apps whose notifications reach the watch unless the person changes it: calls and messages. */
    public static final Set<String> DEFAULT_NOTIFICATION_TRUST_LIST = Set.of("com.android.phone", "com.android.mms");

    public final Map<String, Integer> ecgSwitchCache = new ConcurrentHashMap<>();

    /** Hears the device's answers to settings sent on the device's behalf. */
    public final IServiceCallback settingCallback = new IServiceCallback.Stub() {
        @Override
        public void onResult(int code, String result) {
            LogUtil.info("InfoStorageManager", "setting answered ", code, " ", result);
        }
    };

    public static class InstanceHolder {
        public static final InfoStorageManager INSTANCE = new InfoStorageManager();
    }

    public static InfoStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getSpName(String deviceId) {
        return TextUtils.isEmpty(deviceId) ? "" : "device_settings_" + deviceId;
    }

    /** The phone's language tag, e.g. "en-US". */
    public String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /** A stored setting of the device; -1 when none is stored. */
    public int getIntValue(String deviceId, String key) {
        Context context = ContextUtil.getContext();
        return context == null ? -1 : context.getSharedPreferences(getSpName(deviceId), 0).getInt(key, -1);
    }

    /** Stores the cached ECG switch of the device with its settings. */
    public void syncEcgSwitch(String deviceId) {
        Integer ecgSwitch = ecgSwitchCache.get(deviceId);
        Context context = ContextUtil.getContext();
        if (ecgSwitch != null && context != null) {
            context.getSharedPreferences(getSpName(deviceId), 0).edit().putInt("ecgSwitch", ecgSwitch).apply();
        }
    }
}
