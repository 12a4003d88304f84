/*
 * Runs history queries against the TD wearable's HiHealthDataStore and returns each answer to the
 * JavaScript side through an AppUniJSCallback. Each query method turns the incoming JSONObject
 * into the store's arguments and starts an asynchronous call. Its ResultCallback logs the outcome
 * and makes one callback.invoke per onResult. Outcomes are sorted the same way in every query.
 * Result codes 0 and 100000 go on to a content check by isSuccessData, and a message that fails
 * that check becomes JsonResultGen.fail(message). Any other code becomes JsonResultGen.fail(code).
 * Only commonHealthQuery reshapes a successful message; the other queries pass it on as the store
 * sent it.
 */
package com.zentavel.training.app.plugins.service.td;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.plugins.constant.SDKEnum;
import com.zentavel.training.app.plugins.domain.vo.CommonHealthDataVo;
import com.zentavel.training.app.plugins.service.HistoryDataService;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.GsonUtil;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.StringUtils;
import com.zentavel.training.app.plugins.util.XLogUtil;
import com.tdtech.iwear.HiHealthDataQuery;
import com.tdtech.iwear.TdHealthDataQuery;
import com.tdtech.iwear.listener.ResultCallback;
import com.tdtech.iwearkit.data.store.HiHealthDataStore;

import java.util.Arrays;

/**
 * Reports itself as SDKEnum.TD and keeps no mutable state besides the fixed errorMsg list. Each
 * query receives its Context as an argument rather than through setAndroidContext.
 */
public class HistoryDataServiceTDImpl implements HistoryDataService {
  private static final String TAG = "HistoryDataService";

  /**
   * Texts the store may return in place of data under a success code. Matching is on the whole
   * string: "no_data" is rejected, but a JSON body that merely contains "no_data" passes as data.
   */
  private final String[] errorMsg = {"no_data", "no_sleep_data", "sleep_result_processing",
      "data_sync_timeout",
      "data_sync_busy", "no_stress_data", "support", "querying, try later!", "null",
      "invalid_parameter", "no_device_connect"};

  /**
   * Treats a message as data only when its text is non-empty and equal to no entry of errorMsg.
   * Callers pass String.valueOf(message), so a null message becomes "null", which is listed. For
   * example, a null result with code 0 ends as JsonResultGen.fail(null).
   */
  private boolean isSuccessData(String data) {
    return StringUtils.isNotEmpty(data) && !Arrays.asList(errorMsg).contains(data);
  }

  @Override
  public SDKEnum getSDKEnum() {
    return SDKEnum.TD;
  }

  @Override
  public void setAndroidContext(Context context) {

  }

  @Override
  public void sleepQuery(JSONObject paramObj,
                         AppUniJSCallback callback,
                         @NonNull Context context) {
    // fastjson's getLongValue and getIntValue read missing keys as 0. An absent startTime,
    // endTime, age or gender is therefore sent to the store as 0 rather than rejected.
    HiHealthDataStore.execQueryCoreSleepResult(context,
            paramObj.getLongValue("startTime"), paramObj.getLongValue("endTime"),
            paramObj.getIntValue("age"), paramObj.getIntValue("gender"),
            new ResultCallback() {
              @Override
              public void onResult(int resultCode, Object message) {
                XLogUtil.d(TAG, "sleepQuery onResult: " + resultCode + " data = " + message);
                // Codes 0 and 100000 both lead to the content check. For example, code 100000 with
                // message "no_sleep_data" yields fail("no_sleep_data"), while code 1 with any
                // message yields fail(1).
                if (resultCode == 0 || resultCode == 100000) {
                  //包含不同结果的判断
                  if (isSuccessData(String.valueOf(message))) {
                    callback.invoke(message);
                  } else {
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  callback.invoke(JsonResultGen.fail(resultCode));
                }
              }
            });
  }

  @Override
  public void activityStatusQuery(JSONObject paramObj,
                                  AppUniJSCallback callback,
                                  @NonNull Context context) {
    // paramObj fields are bound onto the query by name. The sample type the caller sent is then
    // overwritten with 4000, so this method always asks for that type.
    HiHealthDataQuery commQuery = JSON.toJavaObject(paramObj, HiHealthDataQuery.class);
    commQuery.setSampleType(4000);
    // execQuery gets the fixed argument 1000, as in commonHealthQuery and stressQuery.
    HiHealthDataStore.execQuery(context, commQuery, 1000,
            new ResultCallback() {//查看指定时间段内的活动状态记录
              @Override
              public void onResult(int errCode, Object message) {
                XLogUtil.d(TAG, "activityStatusQuery onResult: " + errCode + " data = " + message);
                if (errCode == 0 || errCode == 100000) {
                  if (isSuccessData(String.valueOf(message))) {
                    callback.invoke(message);
                  } else {
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  callback.invoke(JsonResultGen.fail(errCode));
                }
              }
            });
  }

  @Override
  public void bloodPressQuery(JSONObject paramObj,
                              AppUniJSCallback callback,
                              @NonNull Context context) {
    // Only startTime and endTime of the bound query are read; other paramObj fields have no effect
    // here.
    TdHealthDataQuery commQuery = JSON.toJavaObject(paramObj, TdHealthDataQuery.class);
    // As in sleepQuery, a message in place of data or any other code is answered as a failure.
    HiHealthDataStore.getBloodPressureData(context,
            commQuery.getStartTime(), commQuery.getEndTime(), new ResultCallback() {
              @Override
              public void onResult(int errCode, Object data) {
                XLogUtil.d(TAG, "bloodPressQuery onResult: " + errCode + " message = " + data);
                if (errCode == 0 || errCode == 100000) {
                  if (isSuccessData(String.valueOf(data))) {
                    callback.invoke(data);
                  } else {
                    //设备没有同步数据
                    callback.invoke(JsonResultGen.fail(data));
                  }
                } else {
                  //其他异常，在该处理的地方处理
                  callback.invoke(JsonResultGen.fail(errCode));
                }
              }
            });
  }

  @Override
  public void commonHealthQuery(JSONObject paramObj,
                                AppUniJSCallback callback,
                                @NonNull Context context) {
    // Builds the same request as activityStatusQuery (sample type 4000, argument 1000). The two
    // methods differ only in how a successful answer is returned below.
    HiHealthDataQuery commQuery = JSON.toJavaObject(paramObj, HiHealthDataQuery.class);
    commQuery.setSampleType(4000);
    HiHealthDataStore.execQuery(context, commQuery, 1000,
            new ResultCallback() {//查询常态健康数据
              @Override
              public void onResult(int resultCode, Object message) {
                XLogUtil.d(TAG, "commonHealthQuery onResult: " + resultCode + " data = " + message);
                if (resultCode == 0 || resultCode == 100000) {
                  if (isSuccessData(String.valueOf(message))) {
                    // The message text is parsed by Gson into CommonHealthDataVo, so a successful
                    // answer here has to be JSON shaped like that class.
                    CommonHealthDataVo data = GsonUtil.fromJson(message.toString(), CommonHealthDataVo.class);
                    // Unlike the other queries, success is wrapped in JsonResultGen.ok. Callers of
                    // this method therefore receive the generated envelope rather than the raw
                    // store message.
                    callback.invoke(JsonResultGen.ok(data));
                  } else {
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  callback.invoke(JsonResultGen.fail(resultCode));
                }
              }
            });
  }

  @Override
  public void wearQuery(JSONObject paramObj,
                        AppUniJSCallback callback,
                        @NonNull Context context) {

  }

  @Override
  public void exerciseQuery(JSONObject paramObj,
                            AppUniJSCallback callback,
                            @NonNull Context context) {

  }

  @Override
  public void workoutRecordQuery(JSONObject paramObj,
                                 AppUniJSCallback callback,
                                 @NonNull Context context) {
    HiHealthDataQuery commQuery = JSON.toJavaObject(paramObj, HiHealthDataQuery.class);
    // Only the start and end times of the parsed query are used.
    HiHealthDataStore.getWorkoutRecord(context, commQuery.getStartTime(), commQuery.getEndTime(),
            new ResultCallback() {
              @Override
              public void onResult(int errCode, Object message) {
                XLogUtil.d(TAG, "workoutRecordQuery onResult: " + errCode + " message = " + message);
                if (errCode == 0 || errCode == 100000) {
                  if (isSuccessData(String.valueOf(message))) {
                    callback.invoke(message);
                  } else {
                    //设备没有同步数据
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  callback.invoke(JsonResultGen.fail(errCode));
                }
              }
            });
  }

  @Override
  public void ecgQuery(JSONObject paramObj,
                       AppUniJSCallback callback,
                       @NonNull Context context) {
    // Reads only the start and end times, and queryHistoryEcgData additionally receives a fixed
    // true flag.
    TdHealthDataQuery commQuery = JSON.toJavaObject(paramObj, TdHealthDataQuery.class);
    HiHealthDataStore.queryHistoryEcgData(context,
            commQuery.getStartTime(), commQuery.getEndTime(), true,
            new ResultCallback() {
              @Override
              public void onResult(int errCode, Object message) {
                XLogUtil.d(TAG, "ecgQuery onResult: " + errCode + " message = " + message);
                if (errCode == 0 || errCode == 100000) {
                  if (isSuccessData(String.valueOf(message))) {
                    callback.invoke(message);
                  } else {
                    //设备没有同步数据
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  callback.invoke(JsonResultGen.fail(errCode));
                }
              }
            });
  }

  @Override
  public void stressQuery(JSONObject paramObj,
                          AppUniJSCallback callback,
                          @NonNull Context context) {
    HiHealthDataQuery commQuery = JSON.toJavaObject(paramObj, HiHealthDataQuery.class);
    // Sample type 5000 here differs from the 4000 set by activityStatusQuery and
    // commonHealthQuery; the rest of the request matches theirs.
    commQuery.setSampleType(5000);
    HiHealthDataStore.execQuery(context, commQuery, 1000,
            new ResultCallback() {
              @Override
              public void onResult(int errCode, Object message) {
                XLogUtil.d(TAG, "stressQuery onResult: " + errCode + " message = " + message);
                if (errCode == 0 || errCode == 100000) {
                  if (isSuccessData(String.valueOf(message))) {
                    callback.invoke(message);
                  } else {
                    //设备没有同步数据
                    callback.invoke(JsonResultGen.fail(message));
                  }
                } else {
                  //其他异常，在该处理的地方处理
                  callback.invoke(JsonResultGen.fail(errCode));
                }
              }
            });
  }

  @Override
  public void temperatureQuery(JSONObject paramObj,
                               AppUniJSCallback callback,
                               @NonNull Context context) {
    // The whole bound TdHealthDataQuery is handed to execTdQuery, not just its times as in
    // bloodPressQuery and ecgQuery.
    TdHealthDataQuery commQuery = JSON.toJavaObject(paramObj, TdHealthDataQuery.class);
    HiHealthDataStore.execTdQuery(context, commQuery, new ResultCallback() {
      @Override
      public void onResult(int errCode, Object message) {
        XLogUtil.d(TAG, "temperatureQuery onResult: " + errCode + " message = " + message);
        if (errCode == 0 || errCode == 100000) {
          if (isSuccessData(String.valueOf(message))) {
            callback.invoke(message);
          } else {
            //设备没有同步数据
            callback.invoke(JsonResultGen.fail(message));
          }
        } else {
          //其他异常，在该处理的地方处理
          callback.invoke(JsonResultGen.fail(errCode));
        }
      }
    });
  }

  @Override
  public void batteryQuery(JSONObject paramObj,
                           AppUniJSCallback callback,
                           @NonNull Context context) {

  }

  @Override
  public void chargeQuery(JSONObject paramObj,
                          AppUniJSCallback callback,
                          @NonNull Context context){

  }
}
