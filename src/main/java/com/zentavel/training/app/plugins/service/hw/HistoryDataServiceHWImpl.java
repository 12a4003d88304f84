/*
 * Sends history-data requests to a wearable and passes each asynchronous response back to the
 * AppUniJSCallback as an ok or fail result. The device is the one whose uuid CacheUtil has cached,
 * and the JSON parameters go to DeviceManageClient.query unchanged. Every query method except
 * stressQuery runs the same steps: resolve the device id and fail at once if it is empty, call
 * requestExecuteStart on the shared PackageViewModel singleton, and issue the query. The response
 * handler then calls requestExecuteFinish once a response ends the exchange. A response ends it
 * when its result code is nonzero or when isFinishCall accepts the parsed JSON, and
 * commonHealthQuery also waits for enough distinct data types. Responses that do not end the
 * exchange are still forwarded, so one query may invoke the callback many times.
 */
package com.zentavel.training.app.plugins.service.hw;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.model.PackageViewModel;
import com.zentavel.training.app.plugins.domain.vo.DeviceInfoVo;
import com.zentavel.training.app.plugins.service.HistoryDataService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.CacheUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.huawei.health.industry.client.IndustryWear;
import com.huawei.health.industry.client.devicemanager.DeviceManageClient;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * 描述:实现华为历史数据接口实现
 **/
public class HistoryDataServiceHWImpl implements HistoryDataService {

    /**
     * The context passed in is not stored; each query method instead receives its own Context
     * argument and uses it to read the cached device and to obtain the DeviceManageClient.
     */
    @Override
    public void setAndroidContext(Context androidContext) {

    }

    /**
     * Reports SDKEnum.HW as the SDK this implementation serves; nothing else in this class reads
     * the value.
     */
    @Override
    public SDKEnum getSDKEnum() {
        return SDKEnum.HW;
    }

    /**
     * Sends one query that may ask for several data types and forwards every response to the
     * callback. Unlike the other queries, a finishing response does not end the exchange on its
     * own. The set of distinct dataType values received must first reach the number of distinct
     * types requested, so an early finishing response for one type does not close the execution
     * while other types are still outstanding.
     */
    @Override
    public void commonHealthQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        // The chain yields null when CacheUtil has no DeviceInfoVo for this context or its uuid is
        // null, so a missing cache entry and a missing uuid both end in the same failure below.
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("commonHealthQuery", "deviceId不能为空");
            // The failure happens before requestExecuteStart, so no finish call is owed for this
            // request.
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        // The client is obtained only after the id check passes, so a refused request returns
        // before this lookup.
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {
            // This counts the distinct entries of value.dataType in the request, or gives 0 when
            // value or dataType is absent; with 0, the first response isFinishCall accepts ends it.
            int dataTypeSize = Optional.ofNullable(params.getJSONObject("value")).map(jsonObject -> jsonObject.getJSONArray("dataType")).map(jsonArray -> new HashSet<>(jsonArray).size()).orElse(0);
            // 异步去重
            Set<String> dataTypes = new HashSet<>();

            // The start is issued before query, so a requestExecuteFinish from the handler,
            // however quickly it is delivered, comes after its matching start. The handler calls
            // finish at most once per response and only for a response that ends the exchange.
            PackageViewModel.getInstance().requestExecuteStart();

            // The whole request object, including value.dataType, is serialized and passed on; the
            // lambda may run many times, once for each response the device returns for this
            // deviceId.
            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("commonHealthQuery resultCode", "" + resultCode);
                XLogUtil.i("commonHealthQuery data", "" + value);
                // Stays false unless this response ends the exchange; false keeps the execution
                // open for later responses.
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        // A body that fails to parse leaves json null, so stopFlag stays false and
                        // the callback receives ok with a null payload while the execution waits
                        // for more responses.
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        dataTypes.add(json.getString("dataType"));
                        // For a request whose dataType is ["a","b","a"], dataTypeSize is 2. An
                        // accepted response of type a gives a set size of 1, so it is forwarded
                        // but does not stop; a later accepted response of type b gives size 2 and
                        // stops. Because of the short-circuit, isFinishCall is only consulted once
                        // the size is reached. A response lacking dataType adds null to the set
                        // and counts as one type.
                        stopFlag = dataTypes.size() >= dataTypeSize && isFinishCall(json);
                    }
                } else {
                    // Any nonzero result code ends the exchange at once, whatever the body holds,
                    // so an error response is both reported and followed by requestExecuteFinish.
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            // Success responses are forwarded one by one as they arrive, including
                            // intermediate ones and those whose body failed to parse.
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("commonHealthQuery data", value);
                            // The raw response text from the device becomes the failure message.
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            // Returning here still runs the finally block, so requestExecuteFinish
                            // is called exactly when stopFlag is true, whether or not a callback
                            // was supplied.
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("commonHealthQuery error ", ex);
                    // An exception raised while invoking the callback is logged and reported
                    // through the same callback as a failure carrying the exception message; the
                    // finally block still closes the execution if this response was the closing
                    // one.
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        // This pairs with the requestExecuteStart above; intermediate responses
                        // skip it, so the execution stays open until the closing response.
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown synchronously reach this block: those raised while reading
            // params, starting the execution or calling query. Failures inside the response
            // handler are handled there.
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Queries the device with the caller's parameters unchanged and relays each response, with no
     * data-type counting. A response rejected by isFinishCall is forwarded as ok and the execution
     * stays open. The next accepted one is forwarded and then triggers requestExecuteFinish, as
     * does the first nonzero result code.
     */
    @Override
    public void sleepQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("sleepQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            // The start is issued only once the device id is known; each start here is balanced by
            // the finish in the handler when a closing response arrives.
            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("sleepQuery resultCode", "" + resultCode);
                XLogUtil.i("sleepQuery data", "" + value);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        // Here the finish decision rests on isFinishCall alone; a null json from
                        // an unparseable body leaves stopFlag false.
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    // A nonzero code closes the execution even though no JSON was parsed.
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("sleepQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("sleepQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Runs the same request and response cycle as sleepQuery. Only the result code is logged for
     * each response, and the raw value only when the code is nonzero.
     */
    @Override
    public void activityStatusQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("activityStatusQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("activityStatusQuery resultCode", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        // The first parsed response that isFinishCall accepts closes this query's
                        // execution; earlier ones are forwarded without closing it.
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("activityStatusQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("activityStatusQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        // This runs after the callback, so the consumer already has the closing
                        // response when the execution is finished.
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Runs the same exchange as activityStatusQuery against the cached device. Responses are
     * forwarded as they come, and the execution closes on a nonzero code or on a response that
     * isFinishCall accepts.
     */
    @Override
    public void workoutRecordQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("workoutRecordQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            // The parameters are forwarded as JSON text; this method neither reads nor checks them
            // before sending.
            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("workoutRecordQuery resultCode", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("workoutRecordQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    }else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("workoutRecordQuery error ", ex);
                    // If the callback itself throws, the same callback is called once more with
                    // the exception message.
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Unlike most queries here, this one obtains the device client before the id check, so the
     * client is requested even when the call then fails for lack of an id. The rest of the cycle
     * matches sleepQuery, and both the code and the raw data of every response are logged.
     */
    @Override
    public void exerciseQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("exerciseQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("=====exerciseQuery resultCode=======", "" + resultCode);
                XLogUtil.i("=====exerciseQuery data=======", "" + value);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        // Closing depends only on isFinishCall, as in sleepQuery.
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("exerciseQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("exerciseQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Uses the shared cycle: id check, execution start, query, per-response forwarding, and a
     * finish once isFinishCall accepts a response or the code is nonzero.
     */
    @Override
    public void bloodPressQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("bloodPressQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("bloodPressQuery resultCode", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        // An unparseable body keeps the execution open and is forwarded as ok with
                        // no payload.
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("bloodPressQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("bloodPressQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Runs the same cycle as sleepQuery and logs the raw data of each response as well as its
     * code. A body that cannot be parsed is forwarded as ok(null) and does not close the
     * execution.
     */
    @Override
    public void ecgQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("ecgQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("ecgQuery resultCode", "" + resultCode);
                XLogUtil.i("ecgQuery data", "" + value);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("ecgQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("ecgQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Same cycle, with the device client obtained before the id check as in exerciseQuery; its log
     * entries are written under the workoutRecordQuery and chargeQuery tags.
     */
    @Override
    public void batteryQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("workoutRecordQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            // Each response of this query goes through the same parse, forward and finish steps as
            // the other handlers in this class.
            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("=====chargeQuery resultCode=======", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("workoutRecordQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    }else if(!stopFlag){
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("workoutRecordQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Identical in flow to batteryQuery, including the order of client lookup and id check and the
     * log tags it writes under.
     */
    @Override
    public void chargeQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("workoutRecordQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        try {
            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("=====chargeQuery resultCode=======", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("workoutRecordQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag) {
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("workoutRecordQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Also identical in flow to batteryQuery; the parameters alone decide what the device returns,
     * since this method adds nothing to them.
     */
    @Override
    public void wearQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("workoutRecordQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("=====chargeQuery resultCode=======", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("workoutRecordQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag) {
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("workoutRecordQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    /**
     * Checks the id before obtaining the client, then runs the shared cycle; only the result code
     * is logged unless the code is nonzero.
     */
    @Override
    public void temperatureQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        String deviceId = Optional.ofNullable(CacheUtil.getMac(androidContext)).map(DeviceInfoVo::getUuid).orElse(null);
        if (StringUtils.isEmpty(deviceId)) {
            XLogUtil.e("temperatureQuery", "deviceId不能为空");
            callback.invoke(JsonResultGen.fail("deviceId不能为空"));
            return;
        }
        DeviceManageClient deviceManageClient = IndustryWear.getDeviceManageClient(androidContext);
        try {

            PackageViewModel.getInstance().requestExecuteStart();

            deviceManageClient.query(deviceId, params.toString(), (resultCode, value) -> {
                XLogUtil.i("temperatureQuery resultCode", "" + resultCode);
                boolean stopFlag = false;
                JSONObject json = null;
                if (resultCode == 0) {
                    try {
                        json = JSON.parseObject(value);
                    } catch (Exception ignored) {}
                    if (json != null) {
                        // As in the other single-type queries, the first response that
                        // isFinishCall accepts ends the exchange.
                        stopFlag = isFinishCall(json);
                    }
                } else {
                    stopFlag = true;
                }
                try {
                    if (callback != null) {
                        if (resultCode == 0) {
                            callback.invoke(JsonResultGen.ok(json));
                        } else {
                            XLogUtil.e("temperatureQuery data", value);
                            callback.invoke(JsonResultGen.fail(value));
                        }
                        if (stopFlag) {
                            return;
                        }
                    } else if(!stopFlag) {
                        return;
                    }
                } catch (Exception ex) {
                    XLogUtil.e("temperatureQuery error ", ex);
                    callback.invoke(JsonResultGen.fail(ex.getMessage()));
                } finally {
                    if(stopFlag){
                        PackageViewModel.getInstance().requestExecuteFinish();
                    }
                }
            });
        } catch (Exception ex) {
            if(callback != null) {
                callback.invoke(JsonResultGen.fail(ex.getMessage()));
            }
        }
    }

    @Override
    public void stressQuery(JSONObject params, AppUniJSCallback callback, @NonNull Context androidContext) {
        // This always fails with "not support". No device query is made, and no execution
        // is started or finished.
        callback.invoke(JsonResultGen.fail("not support"));
    }

}
