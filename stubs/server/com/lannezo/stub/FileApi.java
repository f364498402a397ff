package com.lannezo.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (see BackendServer): file upload (the bytes are kept in memory and
 * served at /files/<key>) and the newest app version of each platform.
 */
public class FileApi {
    /** Newest version per platform; tests may change it with setVersion. */
    private static final Map<String, JsonObject> VERSIONS = new ConcurrentHashMap<>();

    static {
        setVersion("AND_TEACHER", 1, "1.0", "首个版本");
    }

    public static void setVersion(String platform, int versionCode, String versionName, String desc) {
        JsonObject v = new JsonObject();
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
        v.addProperty("desc", desc);
        VERSIONS.put(platform, v);
    }

    static void register(final BackendServer server) {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        server.route("file/upload", req -> {
            String userId = req.param("userid");
            if (userId == null || userId.isEmpty()) {
                throw new BackendServer.ApiError("2001", "缺少用户id");
            }
            if (req.body.length == 0) {
                throw new BackendServer.ApiError("2002", "文件为空");
            }
            // Keys count all uploads so far, not per user. For example, the third upload overall,
            // by user 7 with category a and filetype b, gets a/b/7_3, and an absent category or
            // filetype shows as null in the key.
            String key = req.param("category") + "/" + req.param("filetype") + "/" + userId + "_" + (files.size() + 1);
            files.put(key, req.body);
            JsonObject result = new JsonObject();
            result.addProperty("key", key);
            result.addProperty("url", server.url() + "/files/" + key);
            return result;
        });
        server.raw("files", ex -> {
            byte[] bytes = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            BackendServer.send(ex, bytes == null ? 404 : 200, "application/octet-stream",
                    bytes == null ? new byte[0] : bytes);
        });
        server.route("app/version", req -> {
            JsonObject v = VERSIONS.get(req.param("platform"));
            if (v == null) {
                throw new BackendServer.ApiError("2003", "未知平台");
            }
            return v;
        });
    }
}
