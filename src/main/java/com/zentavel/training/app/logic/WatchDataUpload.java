/*
 * Runs one query-then-post cycle synchronously. execute builds the query parameters and registers
 * a callback that merges every page into a map keyed by data type. It then blocks on a latch until
 * the callback signals the last needed page or a failure, and posts the collected map. The
 * callback and execute share only data, finished and failure, and execute reads them only after
 * the latch has opened. post is also called directly by LogicFactory for log files.
 */
package com.zentavel.training.app.logic;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zentavel.training.app.api.ServerApi;
import com.zentavel.training.app.api.ServerResult;
import com.zentavel.training.app.call.IUpload;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;
import com.zentavel.training.app.plugins.service.HistoryDataService;
import com.zentavel.training.app.plugins.service.SDKFactory;
import com.zentavel.training.app.plugins.service.call.AppUniJSCallback;
import com.zentavel.training.app.plugins.util.DateUtils;
import com.zentavel.training.app.plugins.util.JsonResultGen;
import com.zentavel.training.app.plugins.util.XLogUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 一种手表数据的上传：经 HistoryDataService 查询绑定手表今天零点至今（秒）的数据，等每个数据类型的
 * 最后一条应答（isFinishCall）或失败码，再把各类型的记录 {userId, data: {dataType: [记录]}} POST 到
 * /upload/{上传类型}；没有记录或查询失败时不上传。
 * 查询服务只保留最近一次查询的回调，所以 execute 等到本次查询结束才返回，上传线程逐个执行。
 */
public class WatchDataUpload implements IUpload {

    /**
     * HistoryDataService 的一个查询方法
     */
    public interface Query {
        /**
         * Matches the HistoryDataService query signatures, so LogicFactory can pass method
         * references such as HistoryDataService::sleepQuery.
         */
        void query(HistoryDataService service, JSONObject params, AppUniJSCallback callback, Context context);
    }

    /**
     * Upper bound for the whole query; after 60 s without the final page, execute throws
     * TimeoutException.
     */
    private static final long TIMEOUT_SECONDS = 60;

    private final AppUserVo appUserVo;
    private final Context context;
    private final String uploadType;
    /**
     * Query item sent to the service; it equals uploadType except for commonHealth.
     */
    private final String item;
    private final Query query;
    /**
     * When empty, no dataType list is sent and a single finished page ends the wait.
     */
    private final String[] dataTypes;

    public WatchDataUpload(AppUserVo appUserVo, Context context, String uploadType, String item, Query query, String... dataTypes) {
        this.appUserVo = appUserVo;
        this.context = context;
        this.uploadType = uploadType;
        this.item = item;
        this.query = query;
        this.dataTypes = dataTypes;
    }

    @Override
    public void execute() throws Exception {
        JSONObject value = new JSONObject();
        // Milliseconds are divided down to seconds, e.g. 8 h 30 min after midnight the window
        // spans 30600 s.
        value.put("startTime", DateUtils.getMidnightTimestamp() / 1000L);
        value.put("endTime", System.currentTimeMillis() / 1000L);
        if (dataTypes.length > 0) {
            // The cast makes asList produce a List<Object>, which is the type the JSONArray
            // constructor takes.
            value.put("dataType", new JSONArray(Arrays.asList((Object[]) dataTypes)));
        }
        JSONObject params = new JSONObject();
        params.put("item", item);
        params.put("value", value);

        HistoryDataService service = SDKFactory.getDefaultHistoryDataService();
        // true gives an insertion-ordered map, so data types appear in the body in the order they
        // first arrived.
        JSONObject data = new JSONObject(true);
        Set<String> finished = new HashSet<>();
        // A one-element array lets the lambda record the failure message while the local stays
        // effectively final.
        String[] failure = new String[1];
        // A count of 1: it is released either by a failure or by the last needed finished page.
        CountDownLatch done = new CountDownLatch(1);
        query.query(service, params, result -> {
            JSONObject answer = (JSONObject) result;
            // Any non-OK answer ends the wait at once; pages merged earlier are then dropped,
            // because execute does not post after a failure.
            if (answer.getIntValue("code") != JsonResultGen.OK) {
                failure[0] = answer.getString("msg");
                done.countDown();
                return;
            }
            JSONObject page = answer.getJSONObject("data");
            // An OK answer without a data page is ignored and does not count towards finishing.
            if (page == null) {
                return;
            }
            // Records are grouped by this key across pages, e.g. two heartRate pages with 3 and 2
            // records give one array of 5.
            String dataType = page.getString("dataType");
            JSONArray records = page.getJSONArray("data");
            if (records != null && !records.isEmpty()) {
                JSONArray kept = data.getJSONArray(dataType);
                if (kept == null) {
                    data.put(dataType, kept = new JSONArray());
                }
                kept.addAll(records);
            }
            // Finishing is tracked per distinct data type, so a repeated final page for the same
            // type does not count twice.
            if (service.isFinishCall(page)) {
                finished.add(dataType);
                // With no requested types, one finished page is enough; with commonHealth's three,
                // the latch opens on the third distinct type, in any order.
                if (finished.size() >= Math.max(1, dataTypes.length)) {
                    done.countDown();
                }
            }
        }, context);
        // Callbacks that arrive after a timeout still fill data, but nothing reads it any more.
        if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw new TimeoutException(uploadType + " 查询超时");
        }
        // A failure wins even when pages were collected, and it is only logged, so execute returns
        // normally.
        if (failure[0] != null) {
            XLogUtil.e("upload " + uploadType + " 查询失败", failure[0]);
        } else if (!data.isEmpty()) {
            // Posted on this same thread, so execute returns only after the HTTP call has ended.
            post(appUserVo, uploadType, data);
        }
    }

    /**
     * POST {userId, data} 到 /upload/{uploadType}，结果只记日志
     */
    static void post(AppUserVo appUserVo, String uploadType, Object data) {
        // The ordered map makes userId serialise before data.
        JSONObject body = new JSONObject(true);
        body.put("userId", appUserVo.getUserId());
        body.put("data", data);
        try {
            // Blocking call; e.g. uploadType sleepData goes to the path /upload/sleepData.
            ServerResult<Object> result = ServerApi.post(appUserVo, ServerApi.UPLOAD + uploadType, body);
            // Only code 200 counts as success; a non-JSON reply carries the HTTP status, so a 500
            // logs "500" followed by the reply text.
            if (ServerResult.isError(result)) {
                XLogUtil.e("upload " + uploadType + " 上传失败", result.getCode() + " " + result.getMsg());
            } else {
                XLogUtil.i("upload " + uploadType, "上传成功");
            }
        } catch (Exception e) {
            // Every exception is swallowed after logging, so callers never learn that an upload
            // failed.
            XLogUtil.e("upload " + uploadType + " 上传失败", e);
        }
    }
}
