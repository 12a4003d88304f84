/*
 * Sends JSON POSTs to the server address in the user's login info and turns every reply into a
 * ServerResult. The blocking post builds the URL, writes the body, reads the reply or error stream
 * and parses it, falling back to the HTTP status and raw text when the reply is not a usable
 * result. The callback post runs the blocking one on a single shared background thread, so
 * requests go out one at a time in submission order, and any exception becomes code -1.
 */
package com.zentavel.training.app.api;

import com.alibaba.fastjson.JSON;
import com.zentavel.training.app.call.ServerCallback;
import com.zentavel.training.app.plugins.domain.vo.AppUserVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端接口：以 JSON POST 到登录信息中的服务端地址（AppUserVo.serverUrl），token 放在 Authorization 头
 */
public class ServerApi {
    /** 设备状态上报 */
    public static final String DEVICE_STATUS = "/device/status";
    /** 设备事件上报 */
    public static final String DEVICE_EVENT = "/device/event";
    /** 手表数据上传，后接上传类型 */
    public static final String UPLOAD = "/upload/";

    /**
     * One worker thread serves every async post, so a slow request delays all later ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 同步上传；应答不是 {code, msg, data} 时以 HTTP 状态码和应答文本作结果
     */
    public static <T> ServerResult<T> post(AppUserVo user, String path, Object body) throws IOException {
        // Trailing slashes are stripped before the path is appended, e.g. "base//" plus
        // "/device/status" gives "base/device/status"; a null server URL throws
        // NullPointerException.
        HttpURLConnection conn = (HttpURLConnection) new URL(user.getServerUrl().replaceAll("/+$", "") + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // 10 s to connect and 30 s to read the reply; when either runs out, an IOException
            // reaches the caller.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(30_000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (user.getToken() != null) {
                // The token is sent as-is, with no scheme prefix; without a token the header is
                // left out.
                conn.setRequestProperty("Authorization", user.getToken());
            }
            // Closing the stream completes the body before the response code is requested.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null; read turns
            // null into an empty string.
            String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            ServerResult<T> result = null;
            try {
                // Empty text parses to null and non-JSON text throws; both lead to the fallback
                // below.
                result = JSON.parseObject(text, ServerResult.class);
            } catch (RuntimeException ignored) {
            }
            // A reply that parses but lacks a code field keeps code 0 and is treated like
            // non-JSON, e.g. a 502 HTML page yields code 502 with the HTML as msg.
            if (result == null || result.getCode() == 0) {
                result = new ServerResult<>();
                result.setCode(status);
                result.setMsg(text);
            }
            return result;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 后台线程上传，结果交给 callback；异常时结果的 code 为 -1，msg 为异常信息
     */
    public static void post(AppUserVo user, String path, Object body, ServerCallback callback) {
        // Catching Exception covers runtime errors too, so the callback always runs exactly once,
        // on the worker thread rather than the caller's.
        EXECUTOR.execute(() -> {
            ServerResult<Object> result;
            try {
                result = post(user, path, body);
            } catch (Exception e) {
                result = new ServerResult<>();
                result.setCode(-1);
                result.setMsg(String.valueOf(e));
            }
            callback.invoke(result);
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // An empty string stands for no body, e.g. an error status that sent nothing.
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = input.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            // Bytes are decoded as UTF-8, whatever charset the reply declares.
            return buf.toString(StandardCharsets.UTF_8.name());
        }
    }
}
