/*
 * All state lives in memory in data and tokens, seeded afresh by each constructor call, so nothing
 * outlives stop() or carries over to a second server; the server listens only on 127.0.0.1.
 */
package com.lannezo.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had here: one small in-memory HTTP server on
 * this machine, seeded from the data files beside it (teacher.json, story.json). Each area of the
 * backend registers its calls from its own class. Every call answers
 * {"code": "0000" or an error code, "desc": words, "result": ...}.
 */
public class BackendServer {
    public final Gson gson = new Gson();
    /** All state: the seed files' top-level keys, changed in place by the calls. */
    public final JsonObject data = new JsonObject();
    /** token -> user id of a signed-in user. */
    public final Map<String, Integer> tokens = new HashMap<>();
    private final HttpServer http;

    public interface Call {
        Object handle(Request req) throws Exception;
    }

    /** Thrown by a call to answer with an error code and the server's words. */
    public static class ApiError extends RuntimeException {
        final String code;

        public ApiError(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public class Request {
        public final Map<String, String> params = new HashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }

        /** The signed-in user's id, from the token header; refuses a call without one. */
        public int userId() {
            Integer id = tokens.get(exchange.getRequestHeaders().getFirst("token"));
            if (id == null) {
                throw new ApiError("1001", "请先登录");
            }
            return id;
        }
    }

    public BackendServer(int port) throws IOException {
        for (String seed : new String[]{"teacher.json", "story.json"}) {
            InputStream in = BackendServer.class.getResourceAsStream(seed);
            if (in != null) {
                for (Map.Entry<String, JsonElement> e : new JsonParser()
                        .parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    data.add(e.getKey(), e.getValue());
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TeacherApi.register(this);
        StoryApi.register(this);
        ImApi.register(this);
        FileApi.register(this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a JSON call at /path; calls run one at a time against the shared data. */
    public void route(String path, final Call call) {
        raw(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                JsonObject answer = new JsonObject();
                try {
                    Object result;
                    // Raw handlers run outside this lock, and the maps they read (FileApi's files,
                    // ImApi's voices) are ConcurrentHashMaps.
                    synchronized (BackendServer.this) {
                        result = call.handle(new Request(ex));
                    }
                    answer.addProperty("code", "0000");
                    answer.addProperty("desc", "成功");
                    answer.add("result", gson.toJsonTree(result));
                } catch (ApiError e) {
                    answer.addProperty("code", e.code);
                    answer.addProperty("desc", e.getMessage());
                } catch (Exception e) {
                    answer.addProperty("code", "9999");
                    answer.addProperty("desc", String.valueOf(e));
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** Registers a plain handler (files, images) at /path and below. */
    public void raw(String path, HttpHandler handler) {
        http.createContext("/" + path, handler);
    }

    public static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer takes -1 to mean no body, whereas a length of 0 would mean chunked encoding.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the stand-in on the port given (8765 unless named) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("backend stand-in at " + server.url());
    }
}
