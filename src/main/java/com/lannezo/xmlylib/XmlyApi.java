package com.lannezo.xmlylib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.config.AppConfig;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.MyAlbumList;
import com.lannezo.xmlylib.bean.MyTrackList;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.xmlylib.callback.AlbumCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The story catalogue (the Ximalaya open API): album and track search and an album's tracks,
 * pages counted from 1. Results reach the AlbumCallback on the main thread.
 */
public class XmlyApi {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    private static final Type ALBUMS = new TypeToken<List<AlbumBean>>() {
    }.getType();
    private static final Type TRACKS = new TypeToken<List<TrackBean>>() {
    }.getType();

    /**
     * Albums matching the keyword as a MyAlbumList; with tracks true, matching tracks, each
     * wrapped in an album of its own as the result lists show them.
     */
    public static void search(String keyword, final boolean tracks, int page, int count, AlbumCallback callback) {
        HttpUrl url = HttpUrl.get(AppConfig.SERVER + "/xmly/search/" + (tracks ? "tracks" : "albums")).newBuilder()
                .addQueryParameter("q", keyword).addQueryParameter("page", "" + page)
                .addQueryParameter("count", "" + count).build();
        get(url, callback, new Result() {
            @Override
            public Object read(JsonObject answer) {
                if (!tracks) {
                    List<AlbumBean> albums = GSON.fromJson(answer.get("result"), ALBUMS);
                    return new MyAlbumList(albums);
                }
                List<AlbumBean> albums = new ArrayList<>();
                for (TrackBean track : GSON.<List<TrackBean>>fromJson(answer.get("result"), TRACKS)) {
                    AlbumBean album = new AlbumBean();
                    album.tracks = new ArrayList<>();
                    album.tracks.add(track);
                    albums.add(album);
                }
                return new MyAlbumList(albums);
            }
        });
    }

    /** An album's tracks as a MyTrackList. */
    public static void getTracks(String albumId, int page, int count, AlbumCallback callback) {
        HttpUrl url = HttpUrl.get(AppConfig.SERVER + "/xmly/albums/browse").newBuilder()
                .addQueryParameter("album_id", albumId).addQueryParameter("page", "" + page)
                .addQueryParameter("count", "" + count).build();
        get(url, callback, new Result() {
            @Override
            public Object read(JsonObject answer) {
                return new MyTrackList(GSON.<List<TrackBean>>fromJson(answer.get("result"), TRACKS));
            }
        });
    }

    private interface Result {
        Object read(JsonObject answer);
    }

    private static void get(HttpUrl url, final AlbumCallback callback, final Result result) {
        ApiClient.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rsp) {
                try {
                    JsonObject answer = GSON.fromJson(rsp.body().string(), JsonObject.class);
                    if (!"0000".equals(answer.get("code").getAsString())) {
                        fail(rsp.code(), answer.get("desc").getAsString());
                        return;
                    }
                    final Object ok = result.read(answer);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.getOK(ok);
                        }
                    });
                } catch (Exception e) {
                    fail(rsp.code(), String.valueOf(e));
                } finally {
                    rsp.close();
                }
            }

            private void fail(final int code, final String message) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getFail(code, message);
                    }
                });
            }
        });
    }
}
