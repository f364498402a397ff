/*
 * Runs a keyword search and shows the albums found in a child ContentAlbumFragment. newInstance
 * stores the keyword and tab, and onCreateView reads the platform and then searches if a keyword
 * was given. search records history, shows the loading dialog and settles the search type.
 * startSearch picks the path by platform: global search asks AlbumMangger for a MyAlbumList, and
 * every other platform takes a server reply that is converted to AlbumBean lists. Each callback
 * path dismisses the loading dialog and either hands a list to the content fragment or shows no
 * result.
 */
package com.lannezo.huiduteacher.story;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.album.SearchStoryReault;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.callback.AlbumCallback;
import com.lannezo.xmlylib.config.SearchConstants;
import com.lannezo.xmlylib.bean.AlbumBean;
import com.lannezo.xmlylib.bean.MyAlbumList;
import com.lannezo.xmlylib.bean.TrackBean;

import java.util.ArrayList;
import java.util.List;

public class SearchAlbumlResultFragment extends Fragment {


    @Bind(R.id.iv_search_cartoon_result)
    TextView ivSearchCartoonResult;

    private ContentAlbumFragment getContentFragment() {
        // Looks up the child fragment hosted in ft_search_album_result of this fragment's layout.
        return (ContentAlbumFragment) getChildFragmentManager().findFragmentById(R.id.ft_search_album_result);
    }

    /**
     * Set in onCreateView; while it is still null, startSearch takes the server path.
     */
    String platform;
    private String keyword;
    private String searchTab;

    public static SearchAlbumlResultFragment newInstance(String keyword, String searchTab) {
        SearchAlbumlResultFragment fragment = new SearchAlbumlResultFragment();
        fragment.keyword = keyword;
        fragment.searchTab = searchTab;
        return fragment;
    }

    private List<AlbumBean> convertStories(Response<SearchStoryReault> response) {
        SearchStoryReault result = response.result;
        List<SearchStoryReault.Recommend> storys = result.storys;
        List<AlbumBean> list = new ArrayList<>();
        // Each story becomes an album holding just one track with its name, play URL and duration.
        // No album id or title is set, so three stories give three one-track albums.
        for (SearchStoryReault.Recommend story : storys) {
            AlbumBean bean = new AlbumBean();
            bean.tracks = new ArrayList<>();
            TrackBean trackBean = new TrackBean();
            trackBean.setName(story.name);
            trackBean.setPlayUrl(story.url);
            trackBean.setDuration(story.duration);
            bean.tracks.add(trackBean);
            list.add(bean);
        }
        return list;
    }

    /**
     * Server search path for platforms other than global search; page and page size are passed
     * through unchanged.
     */
    private void searchAlbumsFromServer(final String keyword, final String searchTab, int page, int pageSize) {
        AlbumMangger.getInstance().searchAlbumFromServer(platform, searchTab, keyword, page, pageSize, new ServiceLocator.SimpleTaskCallback() {


            @Override
            public void taskOk(String taskUuid, Object taskResult) {
                // The callback result is taken to be a Response of SearchStoryReault.
                Response<SearchStoryReault> response = (Response<SearchStoryReault>) taskResult;
                handleResponse(taskUuid, response);
            }

            @Override
            public void taskFail(String taskUuid, int code, Object message) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show("数据异常," + message);
            }

            public void handleResponse(String taskUid, Response<SearchStoryReault> response) {
                LoadingDialog.getInstance().dismiss();
                // A failed reply, or one without a result, is treated as no result.
                if (!response.isSuccess() || response.result == null) {
                    showNoResult(keyword, searchTab);
                    return;
                }
                // The album tab converts entries to albums; any other tab converts them to
                // one-track albums.
                if (TextUtils.equals(searchTab, AlbumMangger.SearchTab.album.name()))
                    showResults(keyword, convertAlbums(response), searchTab);
                else {
                    showResults(keyword, convertStories(response), searchTab);
                }
            }
        });
    }

    private void showResults(String keyword, List<AlbumBean> realResults, String requestType) {
        // A reply that arrives after onDestroyView has no content fragment to show in.
        if (ivSearchCartoonResult == null) {
            return;
        }
        // An empty or null list is passed on as null, so the content fragment gets null when there
        // is no result.
        if (realResults == null || realResults.isEmpty()) {
            getContentFragment().updateList(keyword, platform, null, true, requestType);
            return;
        }
        getContentFragment().updateList(keyword, platform, realResults, true, requestType);
    }

    private List<AlbumBean> convertAlbums(Response<SearchStoryReault> response) {
        SearchStoryReault result = response.result;
        List<SearchStoryReault.Recommend> storys = result.storys;
        List<AlbumBean> list = new ArrayList<>();
        for (SearchStoryReault.Recommend story : storys) {
            AlbumBean bean = new AlbumBean();
            bean.setAlbumID(story.albumid);
            bean.setAlbumTitle(story.name);
            bean.setAlbumDesc(story.desc);
            bean.setIcon(story.image);
            bean.setTotalSum(story.sum);
            // Provider is fixed at 0 for every album built from this reply.
            bean.setProvider(0);
            list.add(bean);
        }
        return list;
    }

    private void loadAlbums(final String keyword, final String requestType, final int page, int count) {
        // This call receives page + 1, so startSearch's 0 becomes 1.
        AlbumMangger.getInstance().getSearchAlbums(keyword, requestType, page + 1, count, new AlbumCallback() {
            @Override
            public void getOK(Object result) {
                // Only a non-empty MyAlbumList counts as a result; null, another type or an empty
                // list shows no result.
                if (result != null && result instanceof MyAlbumList && ((MyAlbumList) result).getAlbums() != null && !((MyAlbumList) result).getAlbums().isEmpty()) {
                    showResults(keyword, ((MyAlbumList) result).getAlbums(), requestType);
                    // The dialog is dismissed after the list is handed over; the no-result path
                    // dismisses it in showNoResult instead.
                    LoadingDialog.getInstance().dismiss();
                } else {
                    showNoResult(keyword, requestType);
                }
            }

            @Override
            public void getFail(int code, String message) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show("数据异常," + message);
            }
        });
    }


    private void startSearch(final String keyword, final String searchTab) {
        // Both paths ask for the first page of 20; the server path sends page 0 unchanged.
        if (TextUtils.equals(platform, String.valueOf(SearchConstants.globalsearch.value))) {
            loadAlbums(keyword, searchTab, 0, 20);
        } else {
            searchAlbumsFromServer(keyword, searchTab, 0, 20);
        }
    }

    private void showNoResult(String keyword, String requestType) {
        ToastUtil.show("未查询到结果");
        LoadingDialog.getInstance().dismiss();
        // Passes a null list, so the content fragment is still updated with the keyword and type.
        showResults(keyword, null, requestType);
    }


    //保存keyword到history
    //拿到searchTab 判断是否要进行 专辑的搜索还是故事的搜索
    public void search(final String keyword, String type) {
        // The keyword is kept and saved to history before the search runs, whatever its outcome.
        this.keyword = keyword;
        SearchHistory.getInstance().add(keyword);
        LoadingDialog.getInstance().show(getContext());
        // The type falls back to the content fragment's current type and then to the album tab, so
        // search("x", null) with an empty fragment type searches albums.
        if (TextUtils.isEmpty(type))
            type = getContentFragment().getSearchType();
        startSearch(keyword, TextUtils.isEmpty(type) ? AlbumMangger.SearchTab.album.name() : type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_album_result, container, false);
        ButterKnife.bind(this, view);

        // The platform must be read before search, since startSearch chooses its path from it.
        platform = AppDataUtil.getPlatform(getActivity());
        if (keyword != null)
            search(keyword, searchTab);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onResume() {
        super.onResume();
        // After logging the keyword, shows the host's clear control, which the landing fragment
        // hides in its onResume.
        Logger.debug("SearchResultFragment", "onResume: " + keyword);
        ((SearchAlbumActivity) getActivity()).setClearVisible(true);
    }
}
