package com.lannezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see BackendServer): the server's story albums of story.json
 * "albums" (id, category, name, desc, track count; track i is "<name> 第i集", its audio and the
 * covers served from here), each user's collections (data "collections", per user id), search,
 * pushes of a track to a class's robot (kept in data "pushes", where the robot would fetch them),
 * and the story catalogue of story.json "xmly" at xmly/..., standing in for the Ximalaya open API.
 * Server pages count from 0, catalogue pages from 1.
 */
class StoryApi {
    /** The bytes of every track: playback itself is the device's part. */
    static final byte[] AUDIO = "stand-in audio".getBytes(StandardCharsets.US_ASCII);

    static void register(final BackendServer server) {
        final JsonArray albums = server.data.getAsJsonArray("albums");
        final JsonArray xmly = server.data.getAsJsonArray("xmly");
        final JsonObject collections = new JsonObject();
        final JsonArray pushes = new JsonArray();
        server.data.add("collections", collections);
        server.data.add("pushes", pushes);

        server.route("story/albums", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement a : albums) {
                if (a.getAsJsonObject().get("category").getAsString().equals(req.param("categoryid"))) {
                    list.add(albumRow(server, a.getAsJsonObject()));
                }
            }
            return wrap("albums", page(list, req.intParam("page", 0), req.intParam("pagesize", 20)));
        });
        server.route("story/tracks", req -> {
            JsonObject album = find(albums, req.param("albumid"));
            if (album == null) {
                return null;
            }
            JsonObject entry = find(userList(collections, req.userId()), req.param("albumid"));
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject t : tracks(server, album)) {
                // tracks() builds fresh objects on each call, so this per-caller flag never sticks
                // to the album.
                t.addProperty("iscollected", entry != null && entry.getAsJsonArray("tracks").contains(t.get("id")));
                list.add(t);
            }
            return trackPage(server, album, list, req);
        });
        server.route("story/collectedtracks", req -> {
            JsonObject album = find(albums, req.param("albumid"));
            JsonObject entry = find(userList(collections, req.userId()), req.param("albumid"));
            List<JsonElement> list = new ArrayList<>();
            if (album != null && entry != null) {
                for (JsonObject t : tracks(server, album)) {
                    if (entry.getAsJsonArray("tracks").contains(t.get("id"))) {
                        t.addProperty("iscollected", true);
                        list.add(t);
                    }
                }
            }
            return trackPage(server, album, list, req);
        });
        server.route("story/collections", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : userList(collections, req.userId())) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                // Only server albums (type 0) have sum recounted as the number of collected
                // tracks; a catalogue album (type 1) keeps the sum sent when it was collected.
                if (row.get("type").getAsInt() == 0) {
                    row.addProperty("sum", row.getAsJsonArray("tracks").size());
                }
                row.remove("tracks");
                list.add(row);
            }
            return wrap("albums", page(list, req.intParam("page", 0), req.intParam("pagesize", 20)));
        });
        server.route("story/collect", req -> {
            JsonArray list = userList(collections, req.userId());
            JsonObject album = find(albums, req.param("albumid"));
            JsonObject entry = find(list, req.param("albumid"));
            if (entry == null) {
                if (album != null) {
                    entry = albumRow(server, album);
                } else if (req.intParam("provider", 0) == 1) {
                    entry = new JsonObject();
                    for (String key : new String[]{"albumid", "name", "image"}) {
                        entry.addProperty(key, req.param(key));
                    }
                    entry.addProperty("sum", req.intParam("sum", 0));
                    entry.addProperty("type", 1);
                } else {
                    throw new BackendServer.ApiError("3001", "找不到专辑");
                }
                entry.add("tracks", new JsonArray());
                list.add(entry);
            }
            JsonArray ids = entry.getAsJsonArray("tracks");
            if (album != null) {
                for (JsonObject t : tracks(server, album)) {
                    String id = req.param("trackid");
                    // With no trackid, every track of the album is added, skipping those already
                    // there. For example, collecting album 5 with count 3 gives ids 5-1, 5-2 and
                    // 5-3.
                    if ((id == null || t.get("id").getAsString().equals(id)) && !ids.contains(t.get("id"))) {
                        ids.add(t.get("id"));
                    }
                }
            }
            return null;
        });
        server.route("story/uncollect", req -> {
            JsonArray list = userList(collections, req.userId());
            JsonObject entry = find(list, req.param("albumid"));
            if (entry == null) {
                throw new BackendServer.ApiError("3002", "没有收藏此专辑");
            }
            String ids = req.param("trackids");
            if (ids == null || ids.isEmpty()) {
                list.remove(entry);
                return null;
            }
            for (String id : ids.split(",")) {
                // Ids are compared as JSON strings, matching the string ids that tracks() stores.
                // Removing the last id drops the whole entry.
                entry.getAsJsonArray("tracks").remove(new JsonPrimitive(id));
            }
            if (entry.getAsJsonArray("tracks").size() == 0) {
                list.remove(entry);
            }
            return null;
        });
        server.route("story/search", req -> {
            String word = req.param("keyword") == null ? "" : req.param("keyword");
            boolean trackTab = "track".equals(req.param("tab"));
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : albums) {
                JsonObject a = e.getAsJsonObject();
                if (!a.get("category").getAsString().equals(req.param("categoryid"))) {
                    continue;
                }
                if (!trackTab && (a.get("name").getAsString().contains(word) || a.get("desc").getAsString().contains(word))) {
                    list.add(albumRow(server, a));
                }
                for (JsonObject t : trackTab ? tracks(server, a) : new ArrayList<JsonObject>()) {
                    if (t.get("name").getAsString().contains(word)) {
                        JsonObject hit = new JsonObject();
                        hit.add("albumid", a.get("albumid"));
                        hit.add("name", t.get("name"));
                        hit.add("url", t.get("playUrl"));
                        hit.add("duration", t.get("duration"));
                        list.add(hit);
                    }
                }
            }
            return wrap("storys", page(list, req.intParam("page", 0), req.intParam("pagesize", 20)));
        });
        server.route("story/push", req -> {
            if (req.param("url") == null || req.param("url").isEmpty()) {
                throw new BackendServer.ApiError("3003", "没有要推送的单曲");
            }
            JsonObject push = new JsonObject();
            push.addProperty("userid", req.userId());
            for (String key : new String[]{"groupid", "trackid", "name", "url"}) {
                push.addProperty(key, req.param(key));
            }
            pushes.add(push);
            return null;
        });

        server.route("xmly/search/albums", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : xmly) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("name").getAsString().contains(req.param("q")) || a.get("desc").getAsString().contains(req.param("q"))) {
                    JsonObject bean = new JsonObject();
                    bean.add("albumID", a.get("albumid"));
                    bean.add("albumTitle", a.get("name"));
                    bean.add("albumDesc", a.get("desc"));
                    bean.addProperty("icon", server.url() + "/story/file/" + a.get("albumid").getAsString() + ".png");
                    bean.add("totalSum", a.get("count"));
                    bean.addProperty("provider", 1);
                    list.add(bean);
                }
            }
            // Catalogue pages start at 1, so page 1 with count 20 reads rows 0 to 19.
            return page(list, req.intParam("page", 1) - 1, req.intParam("count", 20));
        });
        server.route("xmly/search/tracks", req -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement a : xmly) {
                for (JsonObject t : tracks(server, a.getAsJsonObject())) {
                    if (t.get("name").getAsString().contains(req.param("q"))) {
                        list.add(t);
                    }
                }
            }
            return page(list, req.intParam("page", 1) - 1, req.intParam("count", 20));
        });
        server.route("xmly/albums/browse", req -> {
            JsonObject album = find(xmly, req.param("album_id"));
            if (album == null) {
                throw new BackendServer.ApiError("3004", "找不到专辑");
            }
            return page(new ArrayList<JsonElement>(tracks(server, album)), req.intParam("page", 1) - 1,
                    req.intParam("count", 20));
        });
        server.raw("story/file", ex -> {
            boolean png = ex.getRequestURI().getPath().endsWith(".png");
            // Every .png path returns the same TeacherApi.PNG, and every other path returns the
            // same AUDIO bytes, whatever the name.
            BackendServer.send(ex, 200, png ? "image/png" : "audio/mpeg", png ? TeacherApi.PNG : AUDIO);
        });
    }

    /** An album as the album lists show it. */
    private static JsonObject albumRow(BackendServer server, JsonObject a) {
        JsonObject row = new JsonObject();
        row.add("albumid", a.get("albumid"));
        row.add("name", a.get("name"));
        row.add("desc", a.get("desc"));
        row.addProperty("image", server.url() + "/story/file/" + a.get("albumid").getAsString() + ".png");
        row.add("sum", a.get("count"));
        row.addProperty("type", 0);
        return row;
    }

    /** The album's tracks, fields as the app's TrackBean names them. */
    private static List<JsonObject> tracks(BackendServer server, JsonObject a) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 1; i <= a.get("count").getAsInt(); i++) {
            JsonObject t = new JsonObject();
            String id = a.get("albumid").getAsString() + "-" + i;
            t.addProperty("id", id);
            t.add("albumID", a.get("albumid"));
            t.addProperty("name", a.get("name").getAsString() + " 第" + i + "集");
            t.addProperty("playUrl", server.url() + "/story/file/" + id + ".mp3");
            // Durations cycle by i % 5: track 1 gives 04:00, track 4 gives 07:00 and track 5 gives
            // 03:00.
            t.addProperty("duration", "0" + (3 + i % 5) + ":00");
            list.add(t);
        }
        return list;
    }

    private static JsonObject trackPage(BackendServer server, JsonObject album, List<JsonElement> list,
                                        BackendServer.Request req) {
        JsonObject result = wrap("storys", page(list, req.intParam("page", 0), req.intParam("pagesize", 20)));
        if (album != null) {
            result.add("image", albumRow(server, album).get("image"));
        }
        return result;
    }

    private static JsonArray page(List<JsonElement> list, int page, int size) {
        JsonArray rows = new JsonArray();
        // Takes rows from page*size up to (page+1)*size, clipped to the list's end. A page past
        // the end gives an empty array.
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
            rows.add(list.get(i));
        }
        return rows;
    }

    private static JsonObject wrap(String key, JsonArray rows) {
        JsonObject result = new JsonObject();
        result.add(key, rows);
        return result;
    }

    private static JsonArray userList(JsonObject collections, int userId) {
        if (!collections.has("" + userId)) {
            collections.add("" + userId, new JsonArray());
        }
        return collections.getAsJsonArray("" + userId);
    }

    private static JsonObject find(JsonArray list, String albumId) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("albumid").getAsString().equals(albumId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
