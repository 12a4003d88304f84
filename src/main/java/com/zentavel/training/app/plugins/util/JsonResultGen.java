/*
 * Builds fastjson JSONObject replies with code, msg and data keys. Every ok and fail overload
 * funnels into restResult, with OK 200, FAIL 500 or a code the caller gives.
 */
package com.zentavel.training.app.plugins.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 统一返回结果 {code, msg, data}
 */
public class JsonResultGen {
    public static final int OK = 200;
    public static final int FAIL = 500;

    public static JSONObject restResult(int code, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", data);
        return result;
    }

    public static JSONObject ok() {
        return restResult(OK, "success", null);
    }

    /**
     * ok("done") resolves here rather than to ok(Object), so a String can only be sent as data
     * through the two-argument form.
     */
    public static JSONObject ok(String msg) {
        return restResult(OK, msg, null);
    }

    public static JSONObject ok(Object data) {
        return restResult(OK, "success", data);
    }

    public static JSONObject ok(String msg, Object data) {
        return restResult(OK, msg, data);
    }

    public static JSONObject fail() {
        return restResult(FAIL, "fail", null);
    }

    /**
     * null stays a null msg rather than the text null. Other values go through String.valueOf, so
     * an exception becomes its toString text. A plain int literal picks fail(int) instead, giving
     * that code with msg fail.
     */
    public static JSONObject fail(Object msg) {
        return restResult(FAIL, msg == null ? null : String.valueOf(msg), null);
    }

    public static JSONObject fail(int code) {
        return restResult(code, "fail", null);
    }

    public static JSONObject fail(int code, String msg) {
        return restResult(code, msg, null);
    }
}
