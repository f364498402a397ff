package com.lannezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (see BackendServer), standing in for the IM service (Hyphenate)
 * that the app's IMAgent talks to. A teacher signs in with her user id and the IM password
 * (SHA-256 of "userid:password" in hex), sends messages to the class groups she is a member of
 * and fetches the others' new messages since the last id she saw; data "immessages" holds them.
 * Voice files are uploaded and served under /im/voice/. im/post lets a run on this machine post
 * a member's (a parent's) message into a group: group, user, and text or a voice file as the
 * body with its duration.
 */
class ImApi {
    static void register(BackendServer server) {
        Map<String, Integer> sessions = new HashMap<>();
        Map<Integer, Long> seen = new HashMap<>();
        JsonArray messages = new JsonArray();
        server.data.add("immessages", messages);
        Map<String, byte[]> voices = new ConcurrentHashMap<>();

        server.route("im/login", req -> {
            int user = req.intParam("user", -1);
            JsonObject teacher = find(server, "teachers", user);
            if (teacher == null || !hash(user + ":" + teacher.get("password").getAsString()).equals(req.param("pw"))) {
                throw new BackendServer.ApiError("202", "IM登录失败");
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, user);
            JsonObject result = new JsonObject();
            result.addProperty("session", session);
            // since is an index into the message list. A teacher's first login starts at the
            // list's end, so earlier messages are never fetched, and later logins resume from the
            // last since she asked with.
            result.addProperty("since", seen.containsKey(user) ? seen.get(user) : messages.size());
            return result;
        });
        server.route("im/send", req -> {
            int user = session(sessions, req);
            JsonObject msg = add(server, messages, user, req.param("to"), req.param("type"), req.param("content"));
            for (String key : new String[]{"url", "userinfo", "classinfo"}) {
                if (req.param(key) != null) {
                    msg.addProperty(key, req.param(key));
                }
            }
            return msg;
        });
        server.route("im/messages", req -> {
            int user = session(sessions, req);
            long since = Long.parseLong(req.param("since"));
            seen.put(user, since);
            JsonArray list = new JsonArray();
            // The message at index i has id i+1, so passing the last id seen starts exactly after
            // the messages already fetched.
            for (int i = (int) since; i < messages.size(); i++) {
                JsonObject msg = messages.get(i).getAsJsonObject();
                if (msg.get("from").getAsInt() != user && member(server, msg.get("to").getAsString(), user)) {
                    list.add(msg);
                }
            }
            JsonObject result = new JsonObject();
            result.add("messages", list);
            return result;
        });
        server.route("im/upload", req -> {
            session(sessions, req);
            JsonObject result = new JsonObject();
            result.addProperty("url", store(voices, req.body));
            return result;
        });
        server.raw("im/voice/", ex -> {
            byte[] bytes = voices.get(ex.getRequestURI().getPath());
            BackendServer.send(ex, bytes == null ? 404 : 200, "audio/wav", bytes == null ? new byte[0] : bytes);
        });
        server.route("im/post", req -> {
            int user = req.intParam("user", -1);
            String group = req.param("group");
            JsonObject sender = find(server, "parents", user);
            sender = sender != null ? sender : find(server, "teachers", user);
            JsonObject cls = groupClass(server, group);
            String name = sender.has("name") ? sender.get("name").getAsString() : sender.get("nickname").getAsString();
            String image = sender.has("image") ? sender.get("image").getAsString() : null;
            if (req.param("text") != null) {
                JsonObject chat = new JsonObject();
                chat.addProperty("text", req.param("text"));
                chat.addProperty("head", image);
                chat.addProperty("name", name);
                chat.addProperty("userid", String.valueOf(user));
                chat.addProperty("className", cls.get("name").getAsString());
                chat.addProperty("classImage", cls.get("image").getAsString());
                chat.addProperty("classid", cls.get("classid").getAsInt());
                // A text post becomes a ClassWithOther message whose content is a JSON string
                // carrying the sender's and the class's display fields. Any other post is taken as
                // voice, with the request body as the audio and the duration as the content.
                return add(server, messages, user, group, "ClassWithOther", chat.toString());
            }
            JsonObject info = new JsonObject();
            info.addProperty("userid", user);
            info.addProperty("image", image);
            info.addProperty("nickname", name);
            JsonObject msg = add(server, messages, user, group, "Voice", req.param("duration"));
            msg.addProperty("url", store(voices, req.body));
            msg.addProperty("userinfo", info.toString());
            return msg;
        });
    }

    /** Adds a message from user to the group, refused unless user is a member of it. */
    private static JsonObject add(BackendServer server, JsonArray messages, int user, String group,
                                  String type, String content) {
        if (!member(server, group, user)) {
            throw new BackendServer.ApiError("203", "不是该班级的成员");
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", messages.size() + 1);
        msg.addProperty("type", type);
        msg.addProperty("from", String.valueOf(user));
        msg.addProperty("to", group);
        msg.addProperty("content", content);
        msg.addProperty("time", System.currentTimeMillis());
        messages.add(msg);
        return msg;
    }

    private static String store(Map<String, byte[]> voices, byte[] bytes) {
        // Paths number the voices from 1 by the map's size, so the second upload is
        // /im/voice/2.wav. The raw handler looks voices up by this full path.
        String path = "/im/voice/" + (voices.size() + 1) + ".wav";
        voices.put(path, bytes);
        return path;
    }

    private static int session(Map<String, Integer> sessions, BackendServer.Request req) {
        Integer user = sessions.get(req.param("session"));
        if (user == null) {
            throw new BackendServer.ApiError("201", "IM会话已失效");
        }
        return user;
    }

    private static JsonObject find(BackendServer server, String kind, int userId) {
        for (JsonElement e : server.data.getAsJsonArray(kind)) {
            if (e.getAsJsonObject().get("userid").getAsInt() == userId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject groupClass(BackendServer server, String group) {
        for (JsonElement e : server.data.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("groupid").getAsString().equals(group)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean member(BackendServer server, String group, int user) {
        JsonObject cls = groupClass(server, group);
        if (cls == null) {
            return false;
        }
        for (JsonElement m : cls.getAsJsonArray("members")) {
            if (m.getAsInt() == user) {
                return true;
            }
        }
        return cls.get("owner").getAsInt() == user;
    }

    static String hash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
