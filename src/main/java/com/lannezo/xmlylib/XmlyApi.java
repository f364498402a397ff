/*
 * Sends each catalogue query through ApiClient.post with a Gson Type for the result list. An
 * anonymous Answer comes with each query, and its read turns the parsed list into the bean the
 * AlbumCallback expects. Answer owns the split between success and failure, so the public methods
 * only pick the action, the parameters and the conversion.
 */
package com.lannezo.xmlylib;

import com.google.gson.reflect.TypeToken;
import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.MyAlbumList;
import com.lannezo.xmlylib.bean.MyTrackList;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.xmlylib.callback.AlbumCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The story catalogue (the Ximalaya open API): album and track search and an album's tracks,
 * pages counted from 1. Results reach the AlbumCallback on the main thread.
 */
public class XmlyApi {
    /**
     * The TypeTokens keep the element type, so Gson builds AlbumBean and TrackBean objects rather
     * than maps. They are made once and shared by every call.
     */
    private static final Type ALBUMS = new TypeToken<List<AlbumBean>>() {
    }.getType();
    private static final Type TRACKS = new TypeToken<List<TrackBean>>() {
    }.getType();

    /**
     * Albums matching the keyword as a MyAlbumList; with tracks true, matching tracks, each
     * wrapped in an album of its own as the result lists show them.
     */
    public static void search(String keyword, final boolean tracks, int page, int count, final AlbumCallback callback) {
        // The tracks flag picks both the action and the result Type, and read must cast to the
        // list type chosen here.
        ApiClient.post(tracks ? ApiAction.XMLY_SEARCH_TRACKS : ApiAction.XMLY_SEARCH_ALBUMS,
                ApiClient.params("q", keyword, "page", page, "count", count),
                tracks ? TRACKS : ALBUMS, new Answer(callback) {
                    @Override
                    Object read(Object result) {
                        if (!tracks) {
                            return new MyAlbumList((List<AlbumBean>) result);
                        }
                        // Each wrapper album has only its tracks list set; its id and title stay
                        // null. Three track hits give three albums of one track each, with the hit
                        // in tracks.get(0).
                        List<AlbumBean> albums = new ArrayList<>();
                        for (TrackBean track : (List<TrackBean>) result) {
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
        ApiClient.post(ApiAction.XMLY_TRACKS, ApiClient.params("album_id", albumId, "page", page, "count", count), TRACKS, new Answer(callback) {
            @Override
            Object read(Object result) {
                return new MyTrackList((List<TrackBean>) result);
            }
        });
    }

    /** Hands a successful answer's result, read into a list bean, to getOK; anything else to getFail. */
    private abstract static class Answer implements ServiceLocator.SimpleTaskCallback<Response<?>> {
        private final AlbumCallback callback;

        Answer(AlbumCallback callback) {
            this.callback = callback;
        }

        abstract Object read(Object result);

        @Override
        public void taskOk(String task, Response<?> response) {
            if (response.isSuccess()) {
                // read receives response.result as Gson parsed it, which may be null when the
                // answer carried no result.
                callback.getOK(read(response.result));
            } else {
                // -1 marks a refusal by the backend, as against the request failure code passed to
                // taskFail.
                callback.getFail(-1, response.desc);
            }
        }

        @Override
        public void taskFail(String task, int code, Object result) {
            // String.valueOf turns a null result into the text "null" rather than passing null on.
            callback.getFail(code, String.valueOf(result));
        }
    }
}
