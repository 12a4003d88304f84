/*
 * Connects a JavaScript front end, through JS-callable methods, to the HiHealth data store and HMS
 * account sign-in. The sport-session calls (register, start, pause, resume, stop, unregister) each
 * pass a HiHealth callback that turns the returned result code into either an ok result or a fail
 * result with the code and a Chinese message. These results go out through invokeAndKeepAlive, so
 * one JS callback can receive many results. Sign-in tries a silent sign-in first and falls back to
 * a sign-in activity, whose result comes back through onActivityResult to the stored
 * signInCallback. A workout query runs three typed queries from DateUtils.getMidnightTimestamp()
 * to now, hands the converted records to a static HealthKitCallback listener, and reports
 * completion through the static queryCallback after setUpdateBack has been called three times.
 */
package com.zentavel.training.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.bo.OnceSportBean;
import com.zentavel.training.app.plugins.util.DateUtils;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.HiHealthDataQuery;
import com.huawei.hihealthkit.HiHealthDataQueryOption;
import com.huawei.hihealthkit.data.HiHealthSetData;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiSportDataCallback;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.entity.auth.Scope;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Gets its context from mUniSDKInstance, inherited from AbstractModule, and every HiHealth and
 * account call uses it. It overrides onActivityResult so that the sign-in activity started in
 * signIn reports back to this module.
 */
public class HealthKitModule extends AbstractModule {
    /**
     * Request code that signIn's failure path passes to startActivityForResult. handleSignInResult
     * acts only on results that carry this same value, so changing one without the other means the
     * activity's result is ignored.
     */
    private static final int REQUEST_SIGN_IN_LOGIN = 1003;
    /**
     * Holds the callback from the most recent signIn call so that the later activity result can
     * still answer it. A second signIn before the first finishes overwrites it, and only the newer
     * caller hears the outcome.
     */
    private UniJSCallback signInCallback;


    /**
     * Registers a long-lived HiHealth listener. The same JS callback first receives the
     * registration outcome from onResult, then each live-data or state update from onDataChanged,
     * for as long as the registration lasts.
     */
    @UniJSMethod(uiThread = false)
    public void registerSportData(UniJSCallback callback) {
        Log.e("TAG", "registerSportData: ===========");
        // The anonymous callback keeps a reference to the JS callback, which is why every later
        // update can still reach the JavaScript side.
        HiHealthDataStore.registerSportData(mUniSDKInstance.getContext(), new HiSportDataCallback() {
            @Override
            public void onDataChanged(int state, Bundle bundle) {
                Log.i("onDataChanged", "=======registerSportData onChange state: " + state);
                // State 2 carries live metrics. States 1, 3 and 4 are session-state notices, and
                // any other state is only logged.
                if (state == 2) {
                    Log.i("onDataChanged", "=======startTime : " + bundle.getLong("sportStartTime"));
                    Log.i("onDataChanged", "=======heart rate : " + bundle.getInt("heartRate"));
                    Log.i("onDataChanged", "=======distance : " + bundle.getInt("distance"));
                    Log.i("onDataChanged", "=======duration : " + bundle.getInt("duration"));
                    Log.i("onDataChanged", "=======calorie : " + bundle.getInt("calorie"));
                    Log.i("onDataChanged", "=======totalSteps : " + bundle.getInt("totalSteps"));
                    Log.i("onDataChanged", "=======totalCreep : " + bundle.getInt("totalCreep"));
                    Log.i("onDataChanged", "=======totalDescent : " + bundle.getInt("totalDescent"));
                    Log.i("onDataChanged", "=======speed : " + bundle.getInt("speed"));
                    Log.i("onDataChanged", "=======配速 : " + bundle.getInt("pace"));
                    Log.i("onDataChanged", "=======GPS : " + bundle.getInt("gps"));
                    Log.i("onDataChanged", "=======海拔高度 : " + bundle.getInt("altitude"));
                    Log.i("onDataChanged", "=======累计爬升 : " + bundle.getInt("totalCreep"));
                    Log.i("onDataChanged", "=======累计下降 : " + bundle.getInt("totalDescent"));

                    // Builds the live payload from the bundle. startTime is the phone clock at the
                    // moment this update is handled, while the bundle's sportStartTime is only
                    // logged. "state" comes from the bundle key "sportState" and "rate" from
                    // "stepRate". "creep" and "descent" repeat the totalCreep and totalDescent
                    // values under shorter keys.
                    JSONObject data = new JSONObject();
                    data.put("startTime", String.valueOf(System.currentTimeMillis()));
                    data.put("speed", bundle.getInt("speed"));
                    data.put("heartRate", bundle.getInt("heartRate"));
                    data.put("distance", bundle.getInt("distance"));
                    data.put("duration", bundle.getInt("duration"));
                    data.put("calorie", bundle.getInt("calorie"));
                    data.put("totalSteps", bundle.getInt("totalSteps"));
                    data.put("totalCreep", bundle.getInt("totalCreep"));
                    data.put("totalDescent", bundle.getInt("totalDescent"));
                    data.put("gps", bundle.getInt("gps"));
                    data.put("state", bundle.getInt("sportState"));
                    data.put("altitude", bundle.getInt("altitude"));
                    data.put("creep", bundle.getInt("totalCreep"));
                    data.put("descent", bundle.getInt("totalDescent"));
                    data.put("pace", bundle.getInt("pace"));
                    data.put("rate", bundle.getInt("stepRate"));

                    // Code 202 marks live data, as opposed to the 203 state notices below. The
                    // payload is a JSON string, so the JS side must parse it a second time.
                    callback.invokeAndKeepAlive(JsonResultGen.restResult(202, "实时运动数据", JSON.toJSONString(data)));
                } else if (state == 1) {
                    Log.i("onDataChanged", "=======paused");

                    // Pause, resume and stop all use code 203 with the bare state number as the
                    // JSON payload (1, 3 or 4), so the JS side tells them apart only by that
                    // number.
                    callback.invokeAndKeepAlive(JsonResultGen.restResult(203, "状态", JSON.toJSONString(state)));
                } else if (state == 3) {
                    Log.i("onDataChanged", "=======resumed");

                    callback.invokeAndKeepAlive(JsonResultGen.restResult(203, "状态", JSON.toJSONString(state)));
                } else if (state == 4) {
                    Log.i("onDataChanged", "=======stopped");
                    callback.invokeAndKeepAlive(JsonResultGen.restResult(203, "状态", JSON.toJSONString(state)));

                } else {
                    // Unlisted states do not notify the JS callback at all.
                    Log.i("onDataChanged", "=======Other sport status");
                }
            }

            @Override
            public void onResult(int resultCode) {
                Log.i("registerSportData", "=======registerSportData onResult resultCode:" + resultCode);
                String msg = "";
                if (resultCode == 0) {
                    callback.invokeAndKeepAlive(JsonResultGen.ok());

                    Log.i("registerSportData", "=======Succeeded in registering the callback");
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // The fail result carries the original resultCode as well as the text, so JS logic
                // can branch on the number instead of the message.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));


            }
        });

    }

    /**
     * Starts a sport session of the type the caller chooses. The numeric type is translated to a
     * HiHealth sport type, and the call's outcome is reported once through the JS callback.
     */
    @UniJSMethod(uiThread = false)
    public void startSport(int type, UniJSCallback callback) {
        Log.e("TAG", "startSport: ======type=====" + type);
        // map the caller's type to a HiHealth sport type
        int activityType =0;
        if ((type==1)) {
            activityType= 257;
        }else if ((type==2)) {
            activityType= 258;
        }else if ((type==3)) {
            activityType= 259;
        }else if ((type==4)) {
            activityType= 264;
        }else if ((type==5)) {
            activityType= 273;
        }else if ((type==6)) {
            activityType= 274;
        }else if ((type==7)) {
            activityType= 265;
        }else {
            activityType= 279;
        }
        // The activity type chosen above is the only session parameter this call passes to
        // HiHealth.
        HiHealthDataStore.startSport(mUniSDKInstance.getContext(), activityType, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object message) {
                Log.e("TAG", "onResult: =====resultCode======" + resultCode);
                Log.e("TAG", "onResult: =====message======" + message);


                String msg = "";
                // Success sends ok and returns, so the shared fail call at the bottom runs only
                // for non-zero codes.
                if (resultCode == 0) {
                    Log.i("startSport", "start sport success");
                    callback.invokeAndKeepAlive(JsonResultGen.ok());
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007 || "storage not enabled".equals(message)) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // The JS callback stays alive, but startSport produces only this one result per
                // call.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));


            }
        });
    }


    /**
     * Asks HiHealth to pause the current sport session. The outcome is mapped with the same chain
     * as startSport, including the storage-text check, and is sent once.
     */
    @UniJSMethod(uiThread = false)
    public void pauseSport(UniJSCallback callback) {
        Log.e("TAG", "pauseSport: ===========");
        HiHealthDataStore.pauseSport(mUniSDKInstance.getContext(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object message) {
                Log.i("pauseSport", "========message===" + message.toString());
                String msg = "";
                // Code 0 sends ok and returns before the fail call at the end.
                if (resultCode == 0) {
                    Log.i("pauseSport", "========pause sport success");
                    callback.invokeAndKeepAlive(JsonResultGen.ok());
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007 || "storage not enabled".equals(message)) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // Any non-zero code reaches here with its original number, so JS sees the same
                // codes as from startSport.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));

            }
        });

    }


    /**
     * Asks HiHealth to resume a paused sport session. The result handling matches pauseSport line
     * for line, so a change to one mapping usually has to be copied to the others.
     */
    @UniJSMethod(uiThread = false)
    public void resumeSport(UniJSCallback callback) {
        Log.e("TAG", "resumeSport: ===========");
        HiHealthDataStore.resumeSport(mUniSDKInstance.getContext(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object message) {
                Log.i("resumeSport", "========message===" + message.toString());
                String msg = "";
                // Code 0 returns early with ok, and any other code falls through to one fail
                // result.
                if (resultCode == 0) {
                    Log.i("resumeSport", "resume sport success");
                    callback.invokeAndKeepAlive(JsonResultGen.ok());
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007 || "storage not enabled".equals(message)) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // A single fail result is sent per call, with the raw code and the chosen message.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));

            }
        });


    }

    /**
     * Asks HiHealth to stop the sport session and reports the outcome once, using the same
     * code-to-message chain as startSport, pauseSport and resumeSport.
     */
    @UniJSMethod(uiThread = false)
    public void stopSport(UniJSCallback callback) {
        Log.e("TAG", "stopSport: ===========");
        HiHealthDataStore.stopSport(mUniSDKInstance.getContext(), new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object message) {
                Log.i("stopSport", "========message===" + message.toString());
                String msg = "";
                // Code 0 sends ok and returns before the shared fail call.
                if (resultCode == 0) {
                    Log.i("stopSport", "=======stop sport success");
                    callback.invokeAndKeepAlive(JsonResultGen.ok());
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007 || "storage not enabled".equals(message)) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // The fail result keeps the original code so the caller can tell the failure
                // reasons apart.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));

            }
        });
    }

    /**
     * Opens a HiHealth authorization deep link with an ACTION_VIEW intent. The method takes no JS
     * callback, so the caller gets no result from here.
     */
    @UniJSMethod(uiThread = false)
    public void authorized() {
        Log.e("TAG", "======authorized========");
        Uri uri = Uri.parse("huaweischeme://healthapp/oauth/thirdPartyAccountAuth?app_id=YOUR_APP_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started from the instance context, so the link opens in whatever activity
        // handles that URI scheme, and control leaves the app without waiting for a reply.
        mUniSDKInstance.getContext().startActivity(intent);
    }


    /**
     * Removes the sport-data registration. It passes a fresh HiSportDataCallback whose
     * onDataChanged is empty, because only onResult matters for unregistering.
     */
    @UniJSMethod(uiThread = false)
    public void unregisterSportData(UniJSCallback callback) {
        Log.e("TAG", "unregisterSportData: ===========");
        HiHealthDataStore.unregisterSportData(mUniSDKInstance.getContext(), new HiSportDataCallback() {
            @Override
            public void onDataChanged(int state, Bundle bundle) {
            }

            @Override
            public void onResult(int resultCode) {
                Log.i("unregisterSportData", "=======unregisterSportData onResult resultCode:" + resultCode);
                String msg = "";
                if (resultCode == 0) {
                    callback.invokeAndKeepAlive(JsonResultGen.ok());
                    Log.i("unregisterSportData", "=======Succeeded in unregistering the callback");
                    return;
                } else if (resultCode == 2) {
                    msg = "参数错误";

                } else if (resultCode == 4) {
                    msg = "与运动健康App通信中断";

                } else if (resultCode == 5) {
                    msg = "设备数据读取失败或设备不支持功能";

                } else if (resultCode == 30) {
                    msg = "运动健康App版本较低";

                } else if (resultCode == 31) {
                    Log.w("registerSportData", "=======HealthKit service was disconnected");
                    msg = "与运动健康连接断开";

                } else if (resultCode == 32) {
                    Log.w("registerSportData", "=======HMS version is too early");
                    msg = "HMS Core版本过低";

                } else if (resultCode == 101) {
                    Log.w("startSport", "========Repeat error");
                    msg = "重复调用";

                } else if (resultCode == 102) {
                    msg = "超出调用阈值";

                } else if (resultCode == 150) {
                    msg = "设备未连接";

                } else if (resultCode == 151) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "设备选择错误";

                } else if (resultCode == 152) {
                    Log.w("startSport", "========Wrong device selection");
                    msg = "取消选择设备";

                } else if (resultCode == 1001) {
                    Log.w("registerSportData", "=======Permission denied");
                    msg = "授权失效";

                } else if (resultCode == 1003) {
                    Log.w("registerSportData", "=======Privacy user denied");
                    msg = "未同意运动健康隐私协议";

                } else if (resultCode == 1004) {
                    Log.w("registerSportData", "=======Network request failed");
                    msg = "网络异常";

                } else if (resultCode == 1005) {
                    Log.w("startSport", "========Bluetooth not enabled");
                    msg = "蓝牙未开启";

                } else if (resultCode == 1006) {
                    Log.w("startSport", "========Location permission denied");
                    msg = "运动健康未赋予定位权限始终允许";

                } else if (resultCode == 1007) {
                    Log.w("startSport", "========Storage permission denied");
                    msg = "未赋予存储权限";

                } else if (resultCode == 50048) {
                    Log.w("registerSportData", "=======Beta scope permission denied");
                    msg = "测试权限的用户数量超过限制";

                } else {
                    Log.w("registerSportData", "=======Other error, invoking method failed");
                    msg = "调用失败";

                }
                // The original code is passed through so JS can branch on it.
                callback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));

            }
        });
    }

    /**
     * Signs in with the requested scopes and answers with the authorized scope URIs, leaving out
     * "openid". It tries a silent sign-in first, and only a failure that is an ApiException falls
     * back to the interactive sign-in activity.
     */
    @UniJSMethod(uiThread = false)
    public void signIn(List<String> scopes, UniJSCallback signInCallback) {
        // The callback is stored before any async work starts, because the interactive path
        // answers later from handleSignInResult, which has no other way to reach it.
        this.signInCallback = signInCallback;

        Log.e("TAG", "========begin sign in=======" + scopes.toString());
        // Each caller string becomes one Scope as given, including duplicates and any strings
        // HiHealth may reject.
        List<Scope> scopeList = new ArrayList<>();
        for (String scopeItem :scopes) {
            Scope scope = new Scope(scopeItem);
            scopeList.add(scope);

        }

        // Asks for an ID token, the account ID and an access token on top of the listed scopes.
        AccountAuthParams mAuthParam = new AccountAuthParamsHelper().setIdToken()
                .setId()
                .setAccessToken()
                .setScopeList(scopeList)
                .createParams();
        AccountAuthService mAuthManager = AccountAuthManager.getService(mUniSDKInstance.getContext(), mAuthParam);
        // Silent sign-in succeeds only if no user interaction is needed. Its success and failure
        // listeners below decide whether the JS side hears back right away or after an activity.
        mAuthManager.silentSignIn()
                .addOnSuccessListener(
                        new OnSuccessListener<AuthAccount>() {
                            @Override
                            public void onSuccess(AuthAccount account) {
                                // 获取帐号信息成功。
                                Log.e("TAG", "=====silentSignIn success========");

                                Log.e("TAG", "========openid =====" + account.getOpenId());
                                try {
                                    Log.e("TAG", "========authAccount scopes =====" + account.toJsonObject().opt("authorizedScopes"));
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                // Collects every authorized scope URI except "openid". For
                                // example, a set holding openid and two other scopes yields a
                                // two-element list, and a set holding only openid yields an empty
                                // list, which is still sent as ok.
                                Set<Scope> scopes = account.getAuthorizedScopes();
                                List<String> list = new ArrayList<>();
                                for(Scope scope:scopes){
                                    String scopeUri=scope.getScopeUri();
                                    if(scopeUri.equals("openid")){
                                        continue;
                                    }

                                    list.add(scopeUri);
                                }
                                Log.e("TAG", "==========list===" + list);
                                // Reads the field, not the method parameter, so if another signIn
                                // call has happened since, the newer callback receives this
                                // result.
                                if (HealthKitModule.this.signInCallback != null) {
                                    HealthKitModule.this.signInCallback.invokeAndKeepAlive(JsonResultGen.ok(list));
                                }



                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Only ApiException failures start the interactive path. Any other
                                // exception ends here without notifying JS.
                                if (e instanceof ApiException) {
                                    // 静默登录失败，改用登录 intent。
                                    Log.e("TAG", "======sign failed status:======" +((ApiException) e).getStatusCode())  ;
                                    Log.e("TAG", "=======begin sign in by intent======");
                                    Intent mIntent = mAuthManager.getSignInIntent();
                                    // The cast requires the instance context to be an Activity.
                                    // The result then comes back through onActivityResult with
                                    // request code REQUEST_SIGN_IN_LOGIN.
                                    Activity hostActivity=(Activity) mUniSDKInstance.getContext();
                                    hostActivity.startActivityForResult(mIntent, REQUEST_SIGN_IN_LOGIN);
                                }
                            }
                        });

    }


    /**
     * Calls super first so the base class still sees every activity result, then passes all
     * results to handleSignInResult, which does its own filtering by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleSignInResult(requestCode, data);

    }

    /**
     * Handles the interactive sign-in result. It returns the same filtered scope list as the
     * silent path on success, and a fail result with no code or message otherwise.
     */
    private void handleSignInResult(int requestCode, Intent data) {


        // Results for any other request code are ignored here, so other activities started by the
        // host do not trigger sign-in callbacks.
        switch (requestCode) {
            case REQUEST_SIGN_IN_LOGIN:// 登录
                //从intent中获取登录信息
                Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
                if (authAccountTask.isSuccessful()) {
                    Log.e("TAG", "======sign in is success========");

                    AuthAccount authAccount = authAccountTask.getResult();
                    try {
                        Log.e("TAG", "========authAccount scopes =====" + authAccount.toJsonObject().opt("authorizedScopes"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    // Uses the same filter as the silent path: "openid" is skipped and every other
                    // URI is kept in the order the set iterates.
                    Set<Scope> scopes = authAccount.getAuthorizedScopes();
                    List<String> list = new ArrayList<>();
                    for(Scope scope:scopes){
                        String scopeUri=scope.getScopeUri();
                        if(scopeUri.equals("openid")){
                            continue;
                        }

                        list.add(scopeUri);
                    }
                    // Skipped when this instance has no stored callback, for example if signIn was
                    // never called on it.
                    if (signInCallback != null) {
                        signInCallback.invokeAndKeepAlive(JsonResultGen.ok(list));
                    }

                } else {
                    Log.e("TAG", "======sign in is fail========");
                    if (signInCallback != null) {
                        // This fail carries no code or message, unlike the coded failures
                        // elsewhere.
                        signInCallback.invokeAndKeepAlive(JsonResultGen.fail());
                    }

                }
                break;
            default:
                break;
        }
    }



    /**
     * Listener for converted workout records. mode is the workoutType that execQuery computes (1,
     * 2 or 3 for the three query types, 0 for any other type), and list holds that query's
     * records.
     */
    public interface HealthKitCallback {
        void onCallback(int mode, List<OnceSportBean> list);
    }

    /**
     * Static, so one listener is shared by every module instance, and setting it again replaces
     * the previous one. While it is null, successful query results are converted and then dropped.
     */
    public static HealthKitCallback kitCallback;

    public static void setOnHealthKitCallback(HealthKitCallback callback) {
        kitCallback = callback;
    }

    /**
     * The query window shared by the three delayed queries. A new queryWorkout call within 500 ms
     * changes the window for queries that are still pending.
     */
    private long startTime, endTime;

    /**
     * Starts a workout query for the window from DateUtils.getMidnightTimestamp() to now. Records
     * go to kitCallback, and the JS callback hears failures from each query, then ok once
     * setUpdateBack has been called three times.
     */
    @UniJSMethod(uiThread = false)
    public void queryWorkout(UniJSCallback queryCallback) {
        Log.e("TAG", "queryWorkout: ===========");
        // queryCallback is static, so a call on any instance replaces the callback that every
        // pending query and setUpdateBack will use.
        HealthKitModule.queryCallback = queryCallback;
        // Resets the completion counter so that three fresh setUpdateBack calls are needed for
        // this query round.
        updateBackCount = 0;
        endTime = System.currentTimeMillis();
        startTime = DateUtils.getMidnightTimestamp();

        // The three queries are staggered: 30005 runs now, 30006 after 200 ms and 30007 after 500
        // ms. Each reads startTime and endTime when it runs, not when it was scheduled.
        execQuery(30005);
        // A Handler built with no arguments posts to the calling thread's Looper, so the delayed
        // queries run on that thread.
        new Handler().postDelayed(() -> {
            execQuery(30006);
        }, 200);
        new Handler().postDelayed(() -> {
            execQuery(30007);
        }, 500);
    }

    /**
     * Runs one HiHealth query of the given type over the current window. It converts a successful
     * list result into OnceSportBean records for kitCallback, or sends a coded fail result to
     * queryCallback.
     */
    private void execQuery(int type) {
        Log.e("TAG", "execQuery: =======startTime=====" + startTime);
        Log.e("TAG", "execQuery: =======endTime=====" + endTime);
        // Query type 30005 becomes workout type 2, 30006 becomes 1 and 30007 becomes 3. Any other
        // type keeps 0.
        int workoutType = 0;
        if (type == 30005) {
            workoutType = 2;
        } else if (type == 30006) {
            workoutType = 1;
        } else if (type == 30007) {
            workoutType = 3;
        }
        // The value is copied into an effectively final local so that the anonymous callback below
        // can capture it.
        int finalWorkoutType = workoutType;
        // Uses a default query option, and 3000 is passed as the timeout argument to execQuery.
        HiHealthDataQuery query = new HiHealthDataQuery(type, startTime, endTime, new HiHealthDataQueryOption());
        HiHealthDataStore.execQuery(mUniSDKInstance.getContext(), query, 3000, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Object resultDetail) {
                Log.e("TAG", "execQuery: =======resultCode=====" + resultCode);
                Log.e("TAG", "execQuery: =======data=====" + resultDetail);
                // Success requires both code 0 and a List. Code 0 with any other result type falls
                // to the else branch and, since 0 matches no case there, sends the generic message
                // with code 0.
                if (resultCode == 0 && resultDetail instanceof List) {
                    List<HiHealthSetData> dataList = (List<HiHealthSetData>) resultDetail;
                    Log.e("TAG", "execQuery: =======dataList=====" + dataList.size());
                    List<OnceSportBean> onceList = new ArrayList<>();
                    for (HiHealthSetData data : dataList) {
                        // Each map value is cast to an exact boxed type, such as Long for
                        // total_time or Float for average_pace. A value stored as a different type
                        // throws ClassCastException inside this callback, and the rest of the list
                        // is not processed.
                        Map<String, Object> map = data.getMap();
                        OnceSportBean bean=new OnceSportBean();
                        bean.setStartTime(data.getStartTime());
                        bean.setTotalTime((Long) map.get("total_time"));
                        bean.setTotalDistance((Integer)map.get("total_distance"));
                        bean.setTotalCalories((Integer)map.get("total_calories"));
                        bean.setAveragepace((Float)map.get("average_pace"));
                        bean.setAverageSpeed((Double) map.get("average_speed"));
                        bean.setAverageHeartRate((Integer)map.get("average_heart_rate"));
                        bean.setDataSource((Integer)map.get("data_source"));
                        bean.setTotalAltitude((Float)map.get("total_altitude"));
                        bean.setTotaldescent((Float)map.get("total_descent"));
                        bean.setStepDistance((Double)map.get("step_distance"));
                        bean.setAverageStepRate((Integer)map.get("average_step_rate"));
                        bean.setStep((Integer)map.get("step"));
                        // Each record is stamped with the workout type computed from the query
                        // type, so the listener can tell which query it came from.
                        bean.setWorkoutType(finalWorkoutType);
                        onceList.add(bean);

                    }
                    Log.e("TAG", "execQuery: =======onceList=====" + onceList.size());


                    // The success path does not touch queryCallback. Completion reaches JS only
                    // after setUpdateBack has been called three times.
                    if (kitCallback != null) {
                        kitCallback.onCallback(finalWorkoutType, onceList);
                    }

                } else {
                    // The failure chain matches codes only. There is no storage-text check here,
                    // unlike the sport-control calls.
                    String msg = "";

                    if (resultCode == 2) {
                        msg = "参数错误";
                    } else if (resultCode == 4) {
                        msg = "与运动健康App通信中断";
                    } else if (resultCode == 5) {
                        msg = "设备数据读取失败或设备不支持功能";
                    } else if (resultCode == 30) {
                        msg = "运动健康App版本较低";
                    } else if (resultCode == 31) {
                        Log.w("registerSportData", "=======HealthKit service was disconnected");
                        msg = "与运动健康连接断开";
                    } else if (resultCode == 32) {
                        Log.w("registerSportData", "=======HMS version is too early");
                        msg ="HMS Core版本过低";
                    } else if (resultCode == 101) {
                        Log.w("startSport", "========Repeat error");
                        msg = "重复调用";
                    } else if (resultCode == 102) {
                        msg = "超出调用阈值";
                    } else if (resultCode == 150) {
                        msg = "设备未连接";
                    } else if (resultCode == 151) {
                        Log.w("startSport", "========Wrong device selection");
                        msg = "设备选择错误";
                    } else if (resultCode == 152) {
                        Log.w("startSport", "========Wrong device selection");
                        msg = "取消选择设备";
                    } else if (resultCode == 1001) {
                        Log.w("registerSportData", "=======Permission denied");
                        msg ="授权失效";
                    } else if (resultCode == 1003) {
                        Log.w("registerSportData", "=======Privacy user denied");
                        msg = "未同意运动健康隐私协议";
                    } else if (resultCode == 1004) {
                        Log.w("registerSportData", "=======Network request failed");
                        msg = "网络异常";
                    } else if (resultCode == 1005) {
                        Log.w("startSport", "========Bluetooth not enabled");
                        msg = "蓝牙未开启";
                    } else if (resultCode == 1006) {
                        Log.w("startSport", "========Location permission denied");
                        msg = "运动健康未赋予定位权限始终允许";
                    } else if (resultCode == 1007) {
                        Log.w("startSport", "========Storage permission denied");
                        msg = "未赋予存储权限";
                    } else if (resultCode == 50048) {
                        Log.w("registerSportData", "=======Beta scope permission denied");
                        msg = "测试权限的用户数量超过限制";
                    } else {
                        Log.w("registerSportData", "=======Other error, invoking method failed");
                        msg = "调用失败";
                    }
                    // Each failing query sends its own fail, so one queryWorkout call can produce
                    // up to three fail results. Failures do not advance updateBackCount.
                    queryCallback.invokeAndKeepAlive(JsonResultGen.fail(resultCode, msg));



                }


            }
        });
    }

    /**
     * Static so that setUpdateBack, which is also static, can reach the callback of the most
     * recent queryWorkout call, whichever instance made it.
     */
    private static UniJSCallback queryCallback;

    /**
     * Counts setUpdateBack calls since the last queryWorkout. Only queryWorkout resets it.
     */
    private static int updateBackCount = 0;

    /**
     * Advances the completion count and sends ok to queryCallback once the count reaches three.
     * For example, calls one and two send nothing, call three sends ok, and a fourth call before
     * the next queryWorkout sends ok again because the check is greater-or-equal.
     */
    public static void setUpdateBack() {
        updateBackCount++;
        Log.e("TAG", "setUpdateBack: ===========");
        if (updateBackCount >= 3) {
            queryCallback.invokeAndKeepAlive(JsonResultGen.ok());
        }
    }



}
