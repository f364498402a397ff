/*
 * Covers story browsing against the stub backend. The areas tested are category album lists and
 * their paging, album detail with playback, collecting and pushing tracks, the collection screen,
 * search with its history and hot words, and stories pushed into the chat. Tests change
 * server.data directly to shape later replies, drive screens with clicks and scrolls, and wait
 * with Backend.waitUntil for replies to land. The album manager and its player come from
 * getInstance rather than from the test, so tearDown clears the current URL and releases the
 * player before stopping the server. Private helpers at the end open screens, page lists by
 * scrolling to the end, and read the server's collections and pushes.
 */
package com.lannezo.huiduteacher.story;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannezo.huiduteacher.Screens;
import com.lannezo.huiduteacher.im.ChatManager;
import com.lannezo.huiduteacher.im.ImActivity;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.PlayerConstants;
import com.lannezo.stub.BackendServer;
import com.lannezo.teacher.R;
import com.lannezo.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story screen, album detail, collections, search, pushed stories in the chat. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private BackendServer server;
    /**
     * Obtained through getInstance, so its current URL and player are reset in tearDown rather
     * than left to a new test object.
     */
    private final AlbumMangger albums = AlbumMangger.getInstance();
    private final PlayerConstants player = albums.getPlayer();

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.signIn("13800000001", "123456");
        // Every media source reports a 200000 ms length with no preparation delay, so playback
        // starts at once and a seek to 50 percent lands near 100000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    @After
    public void tearDown() {
        // The URL is cleared and the player released before the server stops, so the next test
        // starts with nothing playing.
        albums.setCurUrl(null);
        player.release();
        server.stop();
    }

    @Test
    public void storyScreenOpensCategoryAlbumsPagedBy20ToTheirEndAndTheCollection() {
        // Adds twenty copies of the first album with ids 126 to 145, which brings the category to
        // 45 albums: pages of 20 give 20, 40, then 45.
        for (int id = 126; id <= 145; id++) {
            // deepCopy gives every added album its own object; adding one shared object would make
            // each "albumid" change overwrite the others.
            JsonObject album = server.data.getAsJsonArray("albums").get(0).getAsJsonObject().deepCopy();
            album.addProperty("albumid", "" + id);
            server.data.getAsJsonArray("albums").add(album);
        }
        StoryActivity story = story();
        AlbumsContentActivity list = category(story);
        assertEquals("睡前故事", list.tvTitleName.getText().toString());
        assertTrue(Screens.texts(Screens.row(list, list.rvAdlumContainer, 0)).contains("小熊的故事|共 25 首|"));
        scrollThrough(list, list.rvAdlumContainer, list.adapter, 40, 45);
        scrollToEnd(list, list.rvAdlumContainer);
        // Scrolling past the last page asks once more and gets the no-more-data toast instead of
        // rows.
        Backend.waitUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));

        story.findViewById(R.id.tv_story_collection).performClick();
        CollectionContentActivity collection = Screens.next(CollectionContentActivity.class);
        // The teacher has no collection yet, so the screen shows its toast and the nocontent view.
        Backend.waitUntil(() -> "没有收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, collection.nocontent.getVisibility());
    }

    @Test
    public void albumTracksPageAndPlayPauseSeekCollectAndPush() {
        // A count of 45 on the first album makes its track list page as 20, 40, 45.
        server.data.getAsJsonArray("albums").get(0).getAsJsonObject().addProperty("count", 45);
        AlbumDetailActivity detail = album(category(story()), 0);
        scrollThrough(detail, detail.rvAdlumContainer, detail.adapter, 40, 45);
        // Back at the top, rows 0 and 1 are laid out again for the clicks below.
        detail.rvAdlumContainer.scrollToPosition(0);

        Screens.row(detail, detail.rvAdlumContainer, 0).findViewById(R.id.track_layout).performClick();
        View row = Screens.row(detail, detail.rvAdlumContainer, 0);
        // Track URLs follow albumid-track, so the first track of album 101 plays from 101-1.mp3.
        assertEquals(server.url() + "/story/file/101-1.mp3", albums.getCurUrl());
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_layout).getVisibility());
        assertEquals(View.GONE, Screens.row(detail, detail.rvAdlumContainer, 1).findViewById(R.id.play_layout).getVisibility());
        // 50 percent of 200000 ms is 100000 ms; the check below allows up to a second of playback
        // between the seek and the pause.
        seek(row, 50);
        row.findViewById(R.id.img_btn_play).performClick();
        assertEquals(PlayerConstants.PlayState.pauseing, player.getPlayState());
        int paused = player.getCurrentPosition();
        assertTrue("position " + paused, paused >= 100000 && paused < 101000);
        // Pressing play again resumes from the paused position rather than from the start.
        row.findViewById(R.id.img_btn_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());

        // Collecting a single row stores only that track, 101-2, under album 101.
        Screens.row(detail, detail.rvAdlumContainer, 1).findViewById(R.id.track_collection).performClick();
        Backend.waitUntil(() -> collected("101").size() == 1);
        assertEquals("101-2", collected("101").get(0).getAsString());
        // iv_right collects the whole album, so all 45 tracks end up stored.
        detail.findViewById(R.id.iv_right).performClick();
        Backend.waitUntil(() -> collected("101").size() == 45);

        // A push needs confirmation, then produces exactly one push record for group1 with the
        // row's track id.
        Screens.row(detail, detail.rvAdlumContainer, 0).findViewById(R.id.track_push).performClick();
        Screens.confirm();
        Backend.waitUntil(() -> "伴读机器人即将临时播放此单曲".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject push = pushes().get(0).getAsJsonObject();
        assertEquals("group1", push.get("groupid").getAsString());
        assertEquals("101-1", push.get("trackid").getAsString());
        assertEquals(1, pushes().size());
    }

    @Test
    public void tracksUncollectedInACollectedAlbumGoOnLeavingAndARowDeleteUncollectsTheAlbum() {
        // Collects albums 101 to 122 through the manager, 22 albums, so the collection screen
        // pages as 20 then 22.
        for (int id = 101; id <= 122; id++) {
            collect("" + id);
        }
        CollectionContentActivity collection = Robolectric.buildActivity(CollectionContentActivity.class,
                Screens.classIntent(CollectionContentActivity.class)).setup().get();
        Backend.waitUntil(() -> count(collection.adapter) == 20);
        scrollThrough(collection, collection.rvAdlumContainer, collection.adapter, 22);
        // Row 21 is the last of the 22 albums.
        assertTrue(Screens.texts(Screens.row(collection, collection.rvAdlumContainer, 21)).contains("小蚂蚁的故事|"));
        collection.rvAdlumContainer.scrollToPosition(0);

        Screens.row(collection, collection.rvAdlumContainer, 0).findViewById(R.id.rl_album).performClick();
        // Built from the started intent rather than taken with Screens.next, so the controller can
        // later pause, stop and destroy it.
        ActivityController<AlbumDetailActivity> detail = Robolectric.buildActivity(AlbumDetailActivity.class, next()).setup();
        Backend.waitUntil(() -> count(detail.get().adapter) == 20);
        Screens.row(detail.get(), detail.get().rvAdlumContainer, 0).findViewById(R.id.track_collection).performClick();
        // Each click uncollects the track in row 0 and removes it from the list, so the second
        // click hits the former row 1; 20 rows become 18, yet the server still holds all 25
        // tracks.
        Screens.row(detail.get(), detail.get().rvAdlumContainer, 0).findViewById(R.id.track_collection).performClick();
        assertEquals(18, count(detail.get().adapter));
        assertEquals(25, collected("101").size());
        detail.pause().stop().destroy();
        // Once the detail screen is destroyed, the server holds 25 - 2 = 23 tracks, and 101-1 is
        // among those dropped.
        Backend.waitUntil(() -> collected("101").size() == 23);
        assertFalse(collected("101").toString().contains("\"101-1\""));

        // Deleting row 1 uncollects that whole album: 22 albums become 21, both in the list and on
        // the server under the teacher's id.
        Screens.row(collection, collection.rvAdlumContainer, 1).findViewById(R.id.iv_delete).performClick();
        Backend.waitUntil(() -> "成功取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(21, count(collection.adapter));
        assertEquals(21, server.data.getAsJsonObject("collections").getAsJsonArray("1001").size());
    }

    @Test
    public void searchPagesAlbumsAndTracksKeepsHistoryAndGlobalHotWordsSearchTheCatalogue() throws Exception {
        ActivityController<SearchAlbumActivity> search = searchFor("故事");
        ContentAlbumFragment content = content(search.get());
        Backend.waitUntil(() -> count(content.adapter) == 20);
        scrollToEnd(search.get(), content.rvBaseItemList);
        // Album results page as 20, then 25 when the list is scrolled to its end.
        Backend.waitUntil(() -> count(content.adapter) == 25);

        // The tracks tab reloads from the first page, then pages as 20, 40, 60, 73.
        content.getView().findViewById(R.id.search_doobalisten_track).performClick();
        Backend.waitUntil(() -> count(content.adapter) == 20);
        scrollThrough(search.get(), content.rvBaseItemList, content.adapter, 40, 60, 73);
        content.rvBaseItemList.scrollToPosition(0);
        View row = Screens.row(search.get(), content.rvBaseItemList, 1);
        // Row 1 holds the first track, episode 1 of album 101.
        assertTrue(Screens.texts(row).contains("小熊的故事 第1集|"));
        row.findViewById(R.id.track_info_layout).performClick();
        assertTrue(player.isPlaying());
        assertEquals(server.url() + "/story/file/101-1.mp3", albums.getCurUrl());
        // Lets the row bind its playing state so its seek bar is the one shown for the current
        // track.
        ShadowLooper.idleMainLooper();
        SeekBar bar = Screens.row(search.get(), content.rvBaseItemList, 1).findViewById(R.id.seek_bar);
        // Starting the tracking touch by hand marks the bar as being dragged; the progress set
        // next must survive the row's update task.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(80);
        Thread.sleep(1500); // the row's progress task leaves a bar that is being dragged alone
        assertEquals(80, bar.getProgress());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        row.findViewById(R.id.imbtn_push).performClick();
        Backend.waitUntil(() -> pushes().size() == 1);
        assertEquals(server.url() + "/story/file/101-1.mp3", pushes().get(0).getAsJsonObject().get("url").getAsString());
        // The search is destroyed so that a new instance built from the same intent shows what was
        // stored as history.
        search.pause().stop().destroy();

        SearchAlbumActivity again = Robolectric.buildActivity(SearchAlbumActivity.class, search.getIntent()).setup().get();
        // Advances the main looper by half a second so delayed work on the new screen, including
        // the history, has run.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ViewGroup history = again.findViewById(R.id.lt_history);
        assertEquals("故事|", Screens.texts(history));
        // Deleting the only history entry empties the list and hides the history heading.
        history.getChildAt(0).findViewById(R.id.iv_search_history_delete).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.tv_history).getVisibility());

        // Opened from the story screen rather than from a category, the search shows hot words,
        // and a hot word searches the whole catalogue.
        story().findViewById(R.id.tv_story_search).performClick();
        SearchAlbumActivity global = Screens.next(SearchAlbumActivity.class);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, global.findViewById(R.id.tv_hot_search).getVisibility());
        clickText(global.findViewById(R.id.rl_hot_tag), "西游记");
        ContentAlbumFragment found = content(global);
        // The catalogue holds exactly one album matching the hot word, listed in row 1.
        Backend.waitUntil(() -> count(found.adapter) == 1);
        assertTrue(Screens.texts(Screens.row(global, found.rvBaseItemList, 1)).contains("西游记|共 3 首|"));
        TextView field = global.findViewById(R.id.et_cartoon_search);
        // A touch-up at the field's right edge (x = width - 1); afterwards the history lists the
        // hot word and the hot words are shown again.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // The first idle runs posted work; the second advances the clock half a second for delayed
        // work.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("西游记|", Screens.texts(global.findViewById(R.id.lt_history)));
        assertEquals(View.VISIBLE, global.findViewById(R.id.tv_hot_search).getVisibility());
    }

    @Test
    public void leavingTheSearchBeforeItsRepliesArriveDropsThem() {
        // Starts album results, then a new query and a tab switch, and destroys the screen before
        // those replies come back. The test passes if the late replies, once delivered, raise
        // nothing.
        ActivityController<SearchAlbumActivity> search = searchFor("故事");
        ContentAlbumFragment content = content(search.get());
        Backend.waitUntil(() -> count(content.adapter) == 20);
        TextView input = search.get().findViewById(R.id.et_cartoon_search);
        input.setText("小熊");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        content.getView().findViewById(R.id.search_doobalisten_track).performClick();
        search.pause().stop().destroy();
        // OkHttp's dispatcher reports no running calls once every request has finished; the idle
        // after it runs whatever the replies posted to the main thread.
        Backend.waitUntil(() -> ApiClient.getClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPushedStoryPlaysInTheChatBarAndIsPushedAgainOnLongPress() {
        // The pushed story is added to the chat for group1 before the chat screen is built, so it
        // is among the messages loaded.
        ChatManager.getInstance().addPushStory(new TeacherPushStoryMsg("story", "101", "101-3", "小熊的故事", "",
                "小熊的故事 第3集", server.url() + "/story/file/101-3.mp3", "", "王老师", "1001", "向日葵班", "", 1), "group1");
        ImActivity chat = Robolectric.buildActivity(ImActivity.class, Screens.classIntent(ImActivity.class)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        Backend.waitUntil(() -> messages.getAdapter().getItemCount() > 0);
        // The pushed story is the last message, so its row is the last in the list.
        View story = Screens.row(chat, messages, messages.getAdapter().getItemCount() - 1).findViewById(R.id.msg_push_container);
        assertTrue(Screens.texts(story).contains("小熊的故事 第3集|"));

        story.performClick();
        // Clicking the message plays its URL in the chat's play bar and shows the track name
        // there.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.play_layput).getVisibility());
        assertEquals("小熊的故事 第3集", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(server.url() + "/story/file/101-3.mp3", albums.getCurUrl());
        assertTrue(player.isPlaying());
        chat.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(player.isPlaying());

        // A long press pushes the same track again after confirmation, producing one push with its
        // track id.
        story.performLongClick();
        Screens.confirm();
        Backend.waitUntil(() -> pushes().size() == 1);
        assertEquals("101-3", pushes().get(0).getAsJsonObject().get("trackid").getAsString());
    }

    private StoryActivity story() {
        return Robolectric.buildActivity(StoryActivity.class, Screens.classIntent(StoryActivity.class)).setup().get();
    }

    /** The first category of the story screen, its first page loaded. */
    private static AlbumsContentActivity category(StoryActivity story) {
        ((ViewGroup) story.findViewById(R.id.ll_story_categories)).getChildAt(0).performClick();
        // Waits for the first page of 20 albums before handing the list back.
        AlbumsContentActivity list = Screens.next(AlbumsContentActivity.class);
        Backend.waitUntil(() -> count(list.adapter) == 20);
        return list;
    }

    /**
     * Opens the album in the given row and waits for the first page of 20 tracks.
     */
    private static AlbumDetailActivity album(AlbumsContentActivity list, int position) {
        Screens.row(list, list.rvAdlumContainer, position).findViewById(R.id.rl_album).performClick();
        AlbumDetailActivity detail = Screens.next(AlbumDetailActivity.class);
        Backend.waitUntil(() -> count(detail.adapter) == 20);
        return detail;
    }

    /** Opens the search from a category and searches the query with Enter. */
    private ActivityController<SearchAlbumActivity> searchFor(String query) {
        AlbumsContentActivity list = category(story());
        list.findViewById(R.id.iv_right).performClick();
        // Built from the started intent so that callers hold a controller and can drive the
        // screen's lifecycle.
        ActivityController<SearchAlbumActivity> search = Robolectric.buildActivity(SearchAlbumActivity.class, next()).setup();
        // Half a second of main-looper time lets the screen finish its delayed setup before the
        // query is typed.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView input = search.get().findViewById(R.id.et_cartoon_search);
        input.setText(query);
        // Enter in the field starts the search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return search;
    }

    private static ContentAlbumFragment content(SearchAlbumActivity search) {
        // Idling lets pending fragment work run; the album results sit in a child fragment of
        // SearchAlbumlResultFragment.
        ShadowLooper.idleMainLooper();
        return (ContentAlbumFragment) Screens.fragment(search, SearchAlbumlResultFragment.class)
                .getChildFragmentManager().findFragmentById(R.id.ft_search_album_result);
    }

    private static Intent next() {
        // Returns the most recently started intent and takes it off Robolectric's queue, so each
        // intent is seen once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Counts the data rows of the paged wrapper's inner adapter rather than the RecyclerView's own
     * adapter.
     */
    private static int count(PagedListWrapper<?> adapter) {
        return adapter.getDataAdapter().getItemCount();
    }

    /** Scrolls to the end and lets the list come to rest there, which asks for the next page. */
    private static void scrollToEnd(Activity activity, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // A layout pass applies the jump; the one-pixel smooth scroll, stopped at once, takes the
        // list through scrolling back to idle, which the paging code treats as the request for
        // more.
        Screens.layout(activity);
        list.smoothScrollBy(0, 1);
        list.stopScroll();
    }

    /** Scrolls to the end once for each page, until the list holds each count in turn. */
    private static void scrollThrough(Activity activity, RecyclerView list, PagedListWrapper<?> adapter, int... counts) {
        // Each count is the expected total after one more page; for example, 40 and then 45 means
        // two further loads.
        for (int expected : counts) {
            scrollToEnd(activity, list);
            Backend.waitUntil(() -> count(adapter) == expected);
        }
    }

    private static void seek(View row, int percent) {
        SeekBar bar = row.findViewById(R.id.seek_bar);
        // Sets the position as a drag would, then ends the drag so the player seeks; the idle runs
        // the posted seek work.
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    private static void clickText(View view, String text) {
        // Clicks every TextView in the subtree whose text matches, depth first; the loop condition
        // also handles views that are not groups.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private void collect(String albumId) {
        // A one-slot array lets the callback record a reply; either callback fills it, ending the
        // wait.
        final Object[] done = new Object[1];
        albums.collectData("0", "故事", albumId, "", 0, "", 0, null, new ServiceLocator.SimpleTaskCallback<Response>() {
            @Override
            public void taskOk(String task, Response result) {
                done[0] = result;
            }

            @Override
            public void taskFail(String task, int code, Object result) {
                done[0] = result;
            }
        });
        Backend.waitUntil(() -> done[0] != null);
    }

    /** The ids of the signed-in teacher's collected tracks of the album. */
    private JsonArray collected(String albumId) {
        // Collections are keyed by teacher id; each entry holds an "albumid" and its "tracks".
        JsonArray list = server.data.getAsJsonObject("collections").getAsJsonArray("1001");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("albumid").getAsString().equals(albumId)) {
                return list.get(i).getAsJsonObject().getAsJsonArray("tracks");
            }
        }
        // When the teacher has no collections, or none for this album, an empty array is returned,
        // so sizes read as 0.
        return new JsonArray();
    }

    private JsonArray pushes() {
        // Every push reaching the server is appended here, so its size counts the pushes made in a
        // test.
        return server.data.getAsJsonArray("pushes");
    }
}
