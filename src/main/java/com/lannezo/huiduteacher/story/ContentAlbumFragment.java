/*
 * Runs a keyword search for the chosen tab and feeds each page into a SearchAlbumsAdapter built on
 * the recycler view. setSearchType or the adapter's load-more listener calls search, which picks
 * the album library or the server by platform; their callbacks turn the reply into AlbumBean lists
 * and pass them through showResults to updateList, which appends the page and toggles the empty
 * view. The fields searchType, keyword and platform are shared state: updateList stores keyword
 * and tab, and later searches read them back. onCreateView must bind views before initAdapter,
 * since the adapter is built on rvBaseItemList.
 */
package com.lannezo.huiduteacher.story;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.huiduteacher.base.BaseFragment;
import com.lannezo.huiduteacher.util.KeyboardUtil;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.album.SearchStoryReault;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.PagedListWrapper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.config.SearchConstants;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.MyAlbumList;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.xmlylib.callback.AlbumCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results screen for one tab, albums or tracks, shown as a paged list. A global-search
 * platform goes to the album library; any other platform goes to the server.
 */
public class ContentAlbumFragment extends BaseFragment {

    @Bind(R.id.rv_base_item_list)
    RecyclerView rvBaseItemList;
    @Bind(R.id.title_bar_baselist)
    View title;
    @Bind(R.id.tv_titlebar_title)
    TextView tvTitlebarTitle;
    @Bind(R.id.iv_titlebar_back)
    ImageView ivBack;
    @Bind(R.id.ll_search_doobalisten)
    LinearLayout layoutsearchType;
    @Bind(R.id.iv_search_doobalisten_album)
    ImageView ivsearchalbum;
    @Bind(R.id.iv_search_doobalisten_track)
    ImageView ivsearchtrack;
    @Bind(R.id.tv_search_doobalisten_album)
    TextView tvsearchalbum;
    @Bind(R.id.tv_search_doobalisten_track)
    TextView tvsearchtrack;
    @Bind(R.id.layout_no_content)
    View noContent;

    /**
     * Created in initAdapter from onCreateView; every search path and callback dereferences it.
     */
    SearchAlbumsAdapter adapter;
    /**
     * Current tab name, compared with SearchTab names; set by updateList and setSearchType, read
     * by showResults.
     */
    String searchType;
    /**
     * Read from the hosting activity in initAdapter; compared against the global-search value to
     * choose the data source.
     */
    String platform;
    /**
     * Last keyword given to updateList; setSearchType and load-more rerun the search with it.
     */
    String keyword;

    private void showTrackResults(Response<SearchStoryReault> result, String keyword) {
        // storys is iterated without its own null check; the only caller passes responses whose
        // result is non-null.
        List<SearchStoryReault.Recommend> storys  = result.result.storys;
        List<AlbumBean> albums = new ArrayList<>();
        // each track is wrapped in its own album so the list adapter can show it
        for (SearchStoryReault.Recommend story : storys) {
            AlbumBean album = new AlbumBean();
            album.tracks = new ArrayList<>();
            TrackBean track = new TrackBean();
            track.setName(story.name);
            track.setPlayUrl(story.url);
            track.setDuration(story.duration);
            album.tracks.add(track);
            albums.add(album);
        }

        // The wrapped tracks go through showResults, which tags them with the current searchType.
        showResults(keyword, platform, albums);
    }

    /**
     * Any tab name other than track, album included, highlights the album tab: its indicator shows
     * and its label takes tag_black. tabName must not be null, since equals is called on it.
     */
    private void updateSearchTabs(String tabName) {
        if (tabName.equals(AlbumMangger.SearchTab.track.name())) {
            ivsearchalbum.setVisibility(View.INVISIBLE);
            ivsearchtrack.setVisibility(View.VISIBLE);
            tvsearchtrack.setTextColor(getResources().getColor(R.color.tag_black));
            tvsearchalbum.setTextColor(getResources().getColor(R.color.normal_black));
        } else {
            ivsearchalbum.setVisibility(View.VISIBLE);
            ivsearchtrack.setVisibility(View.INVISIBLE);
            tvsearchtrack.setTextColor(getResources().getColor(R.color.normal_black));
            tvsearchalbum.setTextColor(getResources().getColor(R.color.tag_black));
        }

    }

    /**
     * Album library search. The loading dialog is dismissed on both failure and success, and a
     * failure resets the load state. An empty list, or a result that is not a MyAlbumList, only
     * shows a toast and leaves the list unchanged.
     */
    private void searchAlbums(final String keyword, String tabName,  int index, int size) {
        AlbumMangger.getInstance().getSearchAlbums(keyword, tabName,  index,  size,new AlbumCallback() {
            @Override
            public void getFail(int code, String message) {
                LoadingDialog.getInstance().dismiss();
                adapter.resetLoadState();
            }

            @Override
            public void getOK(Object result) {
                // Null replies and replies of another type both reach the else branch and only
                // show the toast.
                if (result != null && result instanceof MyAlbumList) {
                    if (((MyAlbumList) result).getAlbums() == null || ((MyAlbumList) result).getAlbums().isEmpty()) {
                        ToastUtil.show("未查询到结果");
                    } else {
                        showResults(keyword, platform, ((MyAlbumList) result).getAlbums());
                    }
                } else {
                    ToastUtil.show("未查询到结果");
                }
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    private void search(String keyword, String platform, String tabName,  int index, int size) {
        // The adapter learns the tab before the request, so a later load-more reads the same tab
        // back through adapter.getTab().
        adapter.setTab(tabName);
        adapter.setPlatform(platform);
        // global search goes through the album library, everything else through the server
        if (TextUtils.equals(platform, String.valueOf(SearchConstants.globalsearch.value))) {
            // The library gets a page number one higher than index and a fixed size of 20,
            // ignoring size: index 0 becomes page 1, index 3 becomes page 4.
            searchAlbums(keyword, tabName,  index + 1, 20);
        } else {
            // The server receives index and size unchanged.
            searchFromServer(keyword, platform, tabName, index, size);
        }
    }

    /**
     * Copies id, title, description, image and total count from each story into an AlbumBean with
     * provider set to 0, then shows them as one page.
     */
    private void showAlbumResults(Response<SearchStoryReault> result, final String keyword) {

        List<SearchStoryReault.Recommend> storys  = result.result.storys;
        List<AlbumBean> albums = new ArrayList<>();
        for (SearchStoryReault.Recommend story : storys) {
            AlbumBean album = new AlbumBean();
            album.setAlbumID(story.albumid);
            album.setAlbumTitle(story.name);
            album.setAlbumDesc(story.desc);
            album.setIcon(story.image);
            album.setTotalSum(story.sum);
            album.setProvider(0);
            albums.add(album);
        }

        showResults(keyword, platform, albums);
    }

    private void searchFromServer(final String keyword, String platform, String tabName,  int index, int size) {
        // Both callbacks dismiss the loading dialog first; a failure, an unsuccessful reply or a
        // reply with a null result resets the adapter's load state.
        AlbumMangger.getInstance().searchAlbumFromServer(platform, tabName, keyword, index, size, new ServiceLocator.SimpleTaskCallback() {
            @Override
            public void taskFail(String task, int code, Object result) {
                LoadingDialog.getInstance().dismiss();
                adapter.resetLoadState();
            }

            @Override
            public void taskOk(String task, Object result) {
                LoadingDialog.getInstance().dismiss();
                // The cast is unchecked, so the server task must deliver a
                // Response<SearchStoryReault>.
                Response<SearchStoryReault> response = (Response<SearchStoryReault>) result;
                if (response.isSuccess() && response.result != null) {
                    // Only the album tab maps stories to albums; any other tab name is treated as
                    // tracks.
                    if (TextUtils.equals(tabName, AlbumMangger.SearchTab.album.name())) {
                        showAlbumResults(response, keyword);

                    } else {
                        showTrackResults(response, keyword);
                    }
                } else {
                    adapter.resetLoadState();
                }
            }
        });
    }

    private void initAdapter() {
        // Platform and recommend are read from the hosting activity each time the view is created.
        platform = AppDataUtil.getPlatform(getActivity());
        adapter = new SearchAlbumsAdapter(getContext(), rvBaseItemList, new LinearLayoutManager(getContext()),
                searchType, (MyClassResult.Recommond)AppDataUtil.getRecommond(getActivity()));

        View headerView = getActivity().getLayoutInflater().inflate(R.layout.item_search_album_head, null, false);
        adapter.addHeaderView(headerView);

        adapter.setOnLoadListener(new PagedListWrapper.OnLoadNextPageListener() {
            @Override
            public void onLoadMore(int pageSize, int page) {
                // Page 0 is skipped because setSearchType already requests it; later pages reuse
                // the stored keyword and platform with the adapter's tab.
                if (page != 0) {
                    search(keyword, platform, adapter.getTab(), page, pageSize);
                }
            }
        });
    }

    public void showResults(String keyword, String platform, List<AlbumBean> result) {
        // clear is false, so the page is appended to what the adapter already shows; setSearchType
        // empties the list itself before searching.
        updateList(keyword, platform, result, false, searchType);
    }

    public void updateList(String keyword, String platform,List<AlbumBean> result, boolean clear, String tabType) {
        // A reply that arrives after onDestroyView has no views to show in.
        if (rvBaseItemList == null) {
            return;
        }
        if (clear) {
            adapter.clearItems();
        }
        // Storing tab and keyword here is what later load-more and tab switches read back.
        searchType = tabType;
        this.keyword = keyword;
        adapter.setTab(tabType);
        adapter.setPlatform(this.platform);
        updateSearchTabs(tabType);
        if (result == null) {
            // With no new data, the empty view depends only on what is already listed: an empty
            // adapter shows noContent, otherwise the list stays visible.
            if (adapter.getDataAdapter().getItemCount() == 0) {
                noContent.setVisibility(View.VISIBLE);
                rvBaseItemList.setVisibility(View.GONE);
            } else {
                noContent.setVisibility(View.GONE);
                rvBaseItemList.setVisibility(View.VISIBLE);
            }
            adapter.appendItems(null);
        } else {
            // a short page means there is nothing more to load
            if (result.size() < 20) {
                // Example: a page of 7 albums resets the load state before it is appended, while a
                // full page of 20 leaves it set for the next load-more.
                adapter.resetLoadState();
            }
            // In this branch the platform argument replaces the field value set above; callers in
            // this class pass the field, so both agree.
            adapter.setPlatform(platform);
            adapter.appendPage(result);
            // The count is checked after appending, so an empty first page shows noContent.
            if (adapter.getDataAdapter().getItemCount() == 0) {
                noContent.setVisibility(View.VISIBLE);
                rvBaseItemList.setVisibility(View.GONE);
            } else {
                noContent.setVisibility(View.GONE);
                rvBaseItemList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLoadData() {

    }

    public String getSearchType() {
        return searchType;
    }

    @OnClick(R.id.iv_titlebar_back)
    public void goBack(View v){
        // Back finishes the whole hosting activity rather than popping the fragment.
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_item_list,  container, false);
        // Views are bound before initAdapter, which builds the adapter on rvBaseItemList.
        ButterKnife.bind(this, view);
        layoutsearchType.setVisibility(View.VISIBLE);
        initAdapter();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, which updateList checks to drop late replies;
        // playback is then stopped on the adapter.
        ButterKnife.unbind(this);
        adapter.stopPlayback();
    }

    @OnClick({R.id.search_doobalisten_album,R.id.search_doobalisten_track})
    public void setSearchType(View view) {
        KeyboardUtil.setSoftInputVisible(false, view);
        // The list is emptied before the new tab's first page arrives, so the new tab starts from
        // an empty list.
        adapter.clearItems();
        // An id other than the two tabs leaves searchType as it was.
        switch(view.getId()) {
            case R.id.search_doobalisten_album:
                searchType = AlbumMangger.SearchTab.album.name();
                updateSearchTabs(searchType);
                break;
            case R.id.search_doobalisten_track:
                searchType = AlbumMangger.SearchTab.track.name();
                updateSearchTabs(searchType);
                break;
        }

        LoadingDialog.getInstance().show(getContext());
        // The first request is index 0 with size 20, using the keyword stored by the last
        // updateList.
        search(keyword, platform, searchType, 0, 20);
    }
}
