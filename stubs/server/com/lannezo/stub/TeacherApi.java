/*
 * Registers request handlers on the given server that read and change the teachers and classes
 * arrays of server.data in place. Login matches phone and password, stores a random UUID token
 * mapped to the teacher's userid in server.tokens, and returns a profile copy with that token
 * added. The other routes act for req.userId(): editing or deleting a class and removing a member
 * require that user to be the class owner, and listing members requires membership. Failures throw
 * BackendServer.ApiError with a code, and every preset image path returns the same PNG bytes.
 */
package com.lannezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpHandler;

import java.util.Base64;
import java.util.UUID;

/**
 * Part of the backend stand-in (see BackendServer): teacher sign-in, teacher info, classes and
 * their members (data keys teachers, parents, classes of teacher.json), and the preset head images
 * /teacher1..5.png and /class1..5.png (the next page answers 404).
 */
class TeacherApi {
    /** A 1x1 PNG, the bytes of every preset head. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    static final int PRESET_HEADS = 5;

    static void register(final BackendServer server) {
        final JsonArray teachers = server.data.getAsJsonArray("teachers");
        final JsonArray classes = server.data.getAsJsonArray("classes");
        server.route("teacher/login", req -> {
            for (JsonElement e : teachers) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("phone").getAsString().equals(req.param("phone"))
                        && t.get("password").getAsString().equals(req.param("password"))) {
                    String token = UUID.randomUUID().toString();
                    server.tokens.put(token, t.get("userid").getAsInt());
                    JsonObject result = profile(t);
                    result.addProperty("token", token);
                    return result;
                }
            }
            throw new BackendServer.ApiError("1002", "手机号或密码错误");
        });
        server.route("teacher/info", req -> profile(find(teachers, "userid", req.userId())));
        server.route("teacher/modify", req -> {
            JsonObject t = find(teachers, "userid", req.userId());
            if (isEmpty(req.param("nickname"))) {
                throw new BackendServer.ApiError("1003", "昵称不能为空");
            }
            for (String key : new String[]{"nickname", "image", "desc"}) {
                if (req.param(key) != null) {
                    t.addProperty(key, req.param(key));
                }
            }
            return profile(t);
        });
        server.route("class/list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : classes) {
                if (c.getAsJsonObject().getAsJsonArray("members").contains(new JsonPrimitive(req.userId()))) {
                    list.add(c);
                }
            }
            JsonObject result = new JsonObject();
            result.add("classlist", list);
            return result;
        });
        server.route("class/create", req -> {
            int id = 0;
            for (JsonElement c : classes) {
                id = Math.max(id, c.getAsJsonObject().get("classid").getAsInt());
            }
            JsonObject c = new JsonObject();
            c.addProperty("classid", ++id);
            c.addProperty("groupid", "group" + id);
            c.addProperty("owner", req.userId());
            c.add("members", new JsonArray());
            c.getAsJsonArray("members").add(req.userId());
            setClass(c, req);
            classes.add(c);
            return c;
        });
        server.route("class/edit", req -> setClass(ownedClass(classes, req), req));
        server.route("class/delete", req -> {
            classes.remove(ownedClass(classes, req));
            return null;
        });
        server.route("class/users", req -> {
            JsonObject c = find(classes, "classid", req.intParam("classid", 0));
            JsonArray members = c.getAsJsonArray("members");
            if (!members.contains(new JsonPrimitive(req.userId()))) {
                throw new BackendServer.ApiError("1006", "您不是该班级成员");
            }
            JsonArray list = new JsonArray();
            for (JsonElement m : members) {
                JsonObject row = new JsonObject();
                row.add("userid", m);
                for (JsonElement u : server.data.getAsJsonArray("parents")) {
                    if (u.getAsJsonObject().get("userid").equals(m)) {
                        row.add("name", u.getAsJsonObject().get("name"));
                        row.add("image", u.getAsJsonObject().get("image"));
                    }
                }
                for (JsonElement u : teachers) {
                    if (u.getAsJsonObject().get("userid").equals(m)) {
                        row.add("name", u.getAsJsonObject().get("nickname"));
                        row.add("image", u.getAsJsonObject().get("image"));
                    }
                }
                list.add(row);
            }
            JsonObject result = new JsonObject();
            result.add("userlist", list);
            return result;
        });
        server.route("class/removeuser", req -> {
            JsonObject c = ownedClass(classes, req);
            int user = req.intParam("userid", 0);
            if (user == c.get("owner").getAsInt()) {
                throw new BackendServer.ApiError("1007", "不能移除班主任");
            }
            if (!c.getAsJsonArray("members").remove(new JsonPrimitive(user))) {
                throw new BackendServer.ApiError("1008", "该成员不在班级中");
            }
            return null;
        });
        HttpHandler png = ex -> BackendServer.send(ex, 200, "image/png", PNG);
        for (int n = 1; n <= PRESET_HEADS; n++) {
            server.raw("teacher" + n + ".png", png);
            server.raw("class" + n + ".png", png);
        }
    }

    /** The teacher as the app sees it: no phone, no password. */
    private static JsonObject profile(JsonObject teacher) {
        JsonObject p = teacher.deepCopy();
        p.remove("phone");
        p.remove("password");
        return p;
    }

    private static JsonObject find(JsonArray list, String key, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendServer.ApiError("1004", "找不到 " + key + " " + id);
    }

    /** The class named by the classid param, if the caller owns it. */
    private static JsonObject ownedClass(JsonArray classes, BackendServer.Request req) {
        JsonObject c = find(classes, "classid", req.intParam("classid", 0));
        if (c.get("owner").getAsInt() != req.userId()) {
            throw new BackendServer.ApiError("1005", "只有创建班级的老师可以操作");
        }
        return c;
    }

    private static JsonObject setClass(JsonObject c, BackendServer.Request req) {
        if (isEmpty(req.param("name")) || isEmpty(req.param("image"))) {
            throw new BackendServer.ApiError("1009", "班级名称和头像不能为空");
        }
        c.addProperty("name", req.param("name"));
        c.addProperty("image", req.param("image"));
        return c;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
