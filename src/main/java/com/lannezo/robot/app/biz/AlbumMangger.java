/*
 * Singleton for story content from two sources. Server calls go through ApiClient.post and reach
 * SimpleTaskCallback on the main thread, with the result parsed into the bean named in each call.
 * Catalogue calls go through XmlyApi to an AlbumCallback. pushTrack posts a track to a class group
 * and, when given a TeacherPushStoryMsg, also sends it to the class chat through IMAgent. The
 * player half shares one PlayerConstants built from the context given to init, and records the
 * last url started so screens can tell which item is playing. init must run before getPlayer or
 * playSound.
 */
package com.lannezo.robot.app.biz;

import android.content.Context;
import android.text.TextUtils;

import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.MsgBean;
import com.lannezo.imlib.inf.MessageSendCallback;
import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.appbean.album.FavAlbumList;
import com.lannezo.robot.app.appbean.album.FavTrackList;
import com.lannezo.robot.app.appbean.album.SearchStoryReault;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.phone.facade.ServiceLocator.SimpleTaskCallback;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.xmlylib.XmlyApi;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.xmlylib.callback.AlbumCallback;

import java.util.Map;

/**
 * Albums and tracks: the server's categories, collections, search and pushes to a class's robot,
 * the story catalogue through xmlylib, and the shared track player with its current url. Server
 * pages count from 0, catalogue pages from 1.
 */
public class AlbumMangger {

    /** Kinds of collected content: id as the screens pass it, key as a pushed story names it. */
    public enum AlbumType {
        /**
         * Story maps id 0 to key "story".
         */
        Story(0, "story");

        public final int id;
        public final String key;

        AlbumType(int id, String key) {
            this.id = id;
            this.key = key;
        }
    }

    public enum SearchTab {
        album, track
    }

    public interface onPushOkListener {
        void pushOk(TrackBean track);
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AlbumMangger instance;

    /**
     * Null until init. getPlayer passes it as it is.
     */
    private Context context;
    /**
     * The url last started through playSound or set by setCurUrl. It is not cleared when playback
     * stops.
     */
    private String curUrl;

    public static synchronized AlbumMangger getInstance() {
        if (instance == null) {
            instance = new AlbumMangger();
        }
        return instance;
    }

    /** The app secret is not used; the context serves the player. */
    public void init(Context context, String appSecret) {
        // The application context, so a screen passed in is not held after it closes.
        this.context = context.getApplicationContext();
    }

    /**
     * A linear scan over the constants. Today 0 gives "story" and any other id, such as 3, gives
     * null.
     */
    public static String getKeyByID(int id) {
        for (AlbumType type : AlbumType.values()) {
            if (type.id == id) {
                return type.key;
            }
        }
        return null;
    }

    /**
     * Result parsed as FavAlbumList. A null categoryId is left out of the form.
     */
    public void getAlbumFromServer(String categoryId, int page, int pageSize, SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.ALBUM_LIST, ApiClient.params("categoryid", categoryId, "page", page, "pagesize", pageSize),
                FavAlbumList.class, callback);
    }

    public void getTrackFromServer(String sourceType, String albumId, int page, int pageSize,
                                   SimpleTaskCallback<Response<FavTrackList>> callback) {
        // Uses the same form as getTrackByCollectedFromServer but the album-tracks path.
        ApiClient.post(ApiAction.ALBUM_TRACKS, ApiClient.params("sourcetype", sourceType, "albumid", albumId, "page", page,
                "pagesize", pageSize), FavTrackList.class, callback);
    }

    public void getTrackByCollectedFromServer(String sourceType, String albumId, int page, int pageSize,
                                              SimpleTaskCallback<Response<FavTrackList>> callback) {
        // Only tracks the teacher collected from the album.
        ApiClient.post(ApiAction.COLLECTED_TRACKS, ApiClient.params("sourcetype", sourceType, "albumid", albumId, "page", page,
                "pagesize", pageSize), FavTrackList.class, callback);
    }

    public void getCollectionFromServer(String type, int page, int pageSize, SimpleTaskCallback callback) {
        // The teacher's collected albums of the given type, parsed as FavAlbumList.
        ApiClient.post(ApiAction.COLLECTION_LIST, ApiClient.params("type", type, "page", page, "pagesize", pageSize),
                FavAlbumList.class, callback);
    }

    /**
     * Collects the track, or with a null track the whole album. provider 1 marks a catalogue
     * album, whose icon and track count the server keeps.
     */
    public void collectData(String type, String typeName, String albumId, String albumName, int provider, String icon,
                            int sum, TrackBean track, SimpleTaskCallback<Response> callback) {
        // Null values such as a missing icon are dropped from the form by ApiClient.
        Map<String, Object> params = ApiClient.params("type", type, "typename", typeName, "albumid", albumId,
                "name", albumName, "provider", provider, "image", icon, "sum", sum);
        if (track != null) {
            // Only a track adds trackid. Without it the form names just the album.
            params.put("trackid", track.getId());
        }
        // A null result type, so the callback checks only the code.
        ApiClient.post(ApiAction.COLLECT, params, null, callback);
    }

    /** Uncollects the tracks of the comma-separated ids, or with none the whole album. */
    public void delCollection(String albumId, String trackIds, String type, SimpleTaskCallback<Response> callback) {
        // A null trackIds is dropped from the form, which is how the whole album is named.
        ApiClient.post(ApiAction.UNCOLLECT, ApiClient.params("albumid", albumId, "trackids", trackIds, "type", type), null,
                callback);
    }

    /** The server's albums (tab album) or tracks (tab track) of a category that match the keyword. */
    public void searchAlbumFromServer(String categoryId, String tab, String keyword, int page, int pageSize,
                                      SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.STORY_SEARCH, ApiClient.params("categoryid", categoryId, "tab", tab, "keyword", keyword,
                "page", page, "pagesize", pageSize), SearchStoryReault.class, callback);
    }

    public void getSearchAlbums(String keyword, String tab, int page, int count, AlbumCallback callback) {
        // Only the exact text "track" searches tracks. Any other tab, null included, searches
        // albums.
        XmlyApi.search(keyword, TextUtils.equals(tab, SearchTab.track.name()), page, count, callback);
    }

    public void getTracks(String albumId, int page, int count, AlbumCallback callback) {
        // Catalogue pages of the album's tracks, through XmlyApi.
        XmlyApi.getTracks(albumId, page, count, callback);
    }

    /**
     * Sends the track (or the story of msg) to the robot of the class whose group is groupId; the
     * listener hears pushOk with the track once the server took it. A msg goes to the class chat
     * too.
     */
    public void pushTrack(final TrackBean track, final TeacherPushStoryMsg msg, final onPushOkListener listener,
                               final String groupId) {
        // Fields come from track when there is one, otherwise from msg. One of the two must be
        // non-null, or msg.trackid throws NullPointerException.
        Map<String, Object> params = ApiClient.params("groupid", groupId, "trackid", track != null ? track.getId() : msg.trackid,
                "name", track != null ? track.getName() : msg.trackName, "url", track != null ? track.getPlayUrl() : msg.url);
        ApiClient.post(ApiAction.PUSH_TRACK, params, null, new SimpleTaskCallback<Response>() {
            @Override
            public void taskOk(String task, Response rsp) {
                // On a refused push the user sees a toast with the server's desc, and the listener
                // is not called.
                if (!rsp.isSuccess()) {
                    ToastUtil.showToast("推送失败，" + rsp.desc);
                    return;
                }
                if (msg != null) {
                    // The send callbacks do nothing, so a failed chat message goes unreported. The
                    // push itself has already succeeded.
                    IMAgent.getAgent().createCustomMsg(true, MsgBean.Type.ClassStory, JsonUtils.toJson(msg), groupId,
                            new MessageSendCallback() {
                                @Override
                                public void success() {
                                }

                                @Override
                                public void fail(int code) {
                                }

                                @Override
                                public void onProgress(int progress, String fileId) {
                                }
                            });
                }
                // Called right after starting the chat send, without waiting for it. The track is
                // null when the push came from msg alone, and the listener must be non-null.
                listener.pushOk(track);
            }

            @Override
            public void taskFail(String task, int code, Object detail) {
                // A network or HTTP failure shows a toast with the detail. The listener is not
                // called.
                ToastUtil.showToast("推送失败，" + detail);
            }
        });
    }

    /** The one player of tracks and chat voice. */
    public PlayerConstants getPlayer() {
        // Built from the context saved by init.
        return PlayerConstants.getInstance(context);
    }

    /** Plays the url and makes it the current one. */
    public void playSound(String url) {
        // Set before play starts, so any screen checking getCurUrl during playback already sees
        // the new url.
        curUrl = url;
        getPlayer().play(url);
    }

    public String getCurUrl() {
        return curUrl;
    }

    public void setCurUrl(String url) {
        curUrl = url;
    }

    /** The callback hears getFail(0, ..) whenever the player stops playing. */
    public void regCallStopPlay(final AlbumCallback callback, PlayerConstants player) {
        // Installs the listener on the player passed in, which may differ from getPlayer's. A stop
        // is reported as getFail with code 0 and the text "stopped".
        player.setListener(new PlayerConstants.Listener() {
            @Override
            public void onPlayStopped() {
                callback.getFail(0, "stopped");
            }
        });
    }
}
