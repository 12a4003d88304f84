// Stand-in for the app's server (not served): a JDK HTTP server on loopback that keeps every JSON body posted to it.
package com.zentavel.training.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Answers every POST with {code, msg, data} (HTTP status = code): 401 without a token
 * (Authorization header), 400 for a body that is not JSON, 500 while told to refuse, else 200 and
 * the body is kept as {@code "<path> <body>"}. The example host and tests start it and read back.
 */
public final class AppServer {

    private static final List<String> POSTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;
    private static volatile boolean refusing;
    private static volatile Consumer<String> listener;

    private AppServer() {
    }

    /** Starts the server on localhost (port 0: any free port); returns its address for the user JSON's serverUrl. */
    public static synchronized String start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** Stops the server and forgets what was posted and whether to refuse. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        POSTS.clear();
        refusing = false;
    }

    /** From now on every request is refused (500) or accepted again. */
    public static void refuse(boolean refuse) {
        refusing = refuse;
    }

    /** What was kept, oldest first: {@code "<path> <body>"}. */
    public static List<String> posts() {
        return new ArrayList<>(POSTS);
    }

    /** Hears each request as {@code "<code> <path> <body>"} (the example host prints it). */
    public static void onRequest(Consumer<String> requestListener) {
        listener = requestListener;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int code;
        String msg;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            msg = "POST only";
        } else if (refusing) {
            code = 500;
            msg = "refused";
        } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            code = 401;
            msg = "no token";
        } else if (!isJson(body)) {
            code = 400;
            msg = "body is not JSON";
        } else {
            POSTS.add(path + " " + body);
            code = 200;
            msg = "success";
        }
        Consumer<String> l = listener;
        if (l != null) {
            l.accept(code + " " + path + " " + body);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", null);
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean isJson(String body) {
        try {
            JSON.parse(body);
            return !body.trim().isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8.name());
    }
}
