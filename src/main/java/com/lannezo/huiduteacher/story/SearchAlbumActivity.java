/*
 * Hosts a search box above one fragment container that switches between an idle
 * SearchAlbumFragment and a SearchAlbumlResultFragment. Typed text, the enter key and the clear
 * icon go through search and performSearch, and the searching flag records which fragment is
 * shown, so a new query either reuses the result fragment or replaces the idle one. Search history
 * is loaded for the platform in initViews and saved in onDestroy. onCreate binds views before
 * initViews and shows the idle fragment first.
 */
package com.lannezo.huiduteacher.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.story.view.XEditText;
import com.lannezo.huiduteacher.util.KeyboardUtil;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.teacher.R;

public class SearchAlbumActivity
        extends BaseActivity {


    private static final String TAG = SearchAlbumActivity.class.getSimpleName();

    @Bind(R.id.et_cartoon_search)
    XEditText etCartoonSearch;
    @Bind(R.id.ll_layout)
    View rootLayout;
    @Bind(R.id.iv_titlebar_back)
    View back;

    @Bind(R.id.tv_titlebar_right_text)
    TextView cancle;

    String platform;
    MyClassResult.Recommond recommend;

    // true while the result fragment is shown
    private boolean searching;

    /**
     * The platform and recommend travel as intent extras and are read back in initViews.
     */
    public static void start(Context context, String platform, MyClassResult.Recommond recommond) {
        Intent intent = new Intent(context, SearchAlbumActivity.class);
        AppDataUtil.putPlatform(intent, platform);
        AppDataUtil.putRecommond(intent, recommond);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_titlebar_right_text)
    public void onClick(View v){
        // Only the cancel text is routed here, and it closes the screen.
        switch (v.getId()){
            case R.id.tv_titlebar_right_text:
           finish();
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whichever fragment is in the container; commitAllowingStateLoss lets the
        // switch happen even after the activity state has been saved, though the change is then
        // lost if that state is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.ft_search_albums,
                fragment).commitAllowingStateLoss();
    }

    private void initViews() {
        // The back arrow is hidden; the cancel text on the right closes the screen instead.
        back.setVisibility(View.GONE);
        // platform also names the history slot: with platform 2 the key is
        // SearchHistoryManager_search_listen_history2.
        platform = AppDataUtil.getPlatform(this);
        recommend = (MyClassResult.Recommond)AppDataUtil.getRecommond(this);
        cancle.setText("取消");

        // History is kept per platform and written back in onDestroy.
        SearchHistory.getInstance().load(
                "SearchHistoryManager" + "_" + "search_listen" + "_" + "history" + platform);
        etCartoonSearch.setHint(" 请输入您要搜索的内容");
        etCartoonSearch.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View v) {
                // Tapping the clear icon returns to idle, then clears the text; if the box held
                // text, onTextChanged sees length 0 and shows the idle fragment a second time.
                performSearch(false, null);
                etCartoonSearch.setText("");
            }
        });
        etCartoonSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of enter starts a search; returning false lets the key
                // event continue to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search(etCartoonSearch.getText().toString());
                }
                Logger.debug(TAG, "onKey: ");
                return false;
            }
        });
        etCartoonSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box by any means returns to the idle fragment and clears searching.
                if (s.length() == 0) {
                    searching = false;
                    showFragment(SearchAlbumFragment.newInstance());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    public void search(String query) {
        // Setting the text fires onTextChanged, so an empty query switches to idle there; the
        // keyboard is hidden either way.
        etCartoonSearch.setText(query);
        KeyboardUtil.setSoftInputVisible(false, rootLayout);
        if (!TextUtils.isEmpty(query)) {
            performSearch(true, query);
        }
    }

    public void setClearVisible(boolean visible) {
        etCartoonSearch.setDrawableRightVisible(visible);
    }

    /**
     * With showResults true, a running search reuses the result fragment. Otherwise the idle
     * fragment is cleared and the result fragment is shown. With showResults false, it returns to
     * idle.
     */
    public void performSearch(boolean showResults, String query) {
        if (showResults) {
            if (searching) {
                SearchAlbumlResultFragment fragment =
                        (SearchAlbumlResultFragment) getSupportFragmentManager().findFragmentById(
                                R.id.ft_search_albums);
                if (fragment != null) {
                    fragment.search(query, null);
                }
            } else {
                searching = true;
                SearchAlbumFragment fragment =
                        (SearchAlbumFragment) getSupportFragmentManager().findFragmentById(
                                R.id.ft_search_albums);
                // The cast relies on searching being false only while the container holds
                // SearchAlbumFragment; every path in this class that clears the flag also shows
                // that fragment.
                fragment.clearViews();
                showFragment(SearchAlbumlResultFragment.newInstance(query, null));
            }
        } else {
            searching = false;
            showFragment(SearchAlbumFragment.newInstance());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_albums);
        // Views are bound before initViews, which uses them.
        ButterKnife.bind(this);
        initViews();
        // The screen starts on the history and hot words.
        showFragment(SearchAlbumFragment.newInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes back the history loaded under the platform key in initViews.
        SearchHistory.getInstance().save();
    }
}
