/*
 * Keeps the JS-supplied login JSON and the bound device as strings in one private
 * SharedPreferences file, and parses them back with fastjson on every read. Writes use apply, so
 * the next read sees the new value at once while the disk write happens later. Both readers return
 * null when nothing, or an empty string, was saved.
 */
package com.zentavel.training.app.plugins.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;

/**
 * 本地缓存：登录信息与绑定设备
 */
public class CacheUtil {
    private static final String PREFS = "training_plugin_cache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MAC = "mac";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 保存 JS 传入的登录信息 JSON
     */
    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * 登录信息解析为 AppUserVo；未保存时为 null
     */
    public static AppUserVo getAppUserVo(Context context) {
        String token = getToken(context);
        // Invalid JSON in the stored token is not caught here; the fastjson parse error reaches
        // the caller.
        return StringUtils.isEmpty(token) ? null : JSON.parseObject(token, AppUserVo.class);
    }

    /**
     * 保存绑定的设备
     */
    public static void setMac(Context context, DeviceInfoVo deviceInfoVo) {
        // The whole DeviceInfoVo is serialized under the mac key, not just an address; getMac
        // parses it back to the same type.
        prefs(context).edit().putString(KEY_MAC, JSON.toJSONString(deviceInfoVo)).apply();
    }

    public static DeviceInfoVo getMac(Context context) {
        String json = prefs(context).getString(KEY_MAC, null);
        return StringUtils.isEmpty(json) ? null : JSON.parseObject(json, DeviceInfoVo.class);
    }
}
