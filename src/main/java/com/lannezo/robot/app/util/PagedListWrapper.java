/*
 * Drives a RecyclerView whose data arrives from the server page by page, 20 items per request.
 * Setup wraps a DataAdapter in a HeaderFooterAdapter, and the wrapper and the DataAdapter hold the
 * same items list, so changes made here are what the adapter shows. setOnLoadListener asks for the
 * first page at once. After that the scroll listener asks for the next page when the last one came
 * back full. The caller hands results back through refreshItems, appendPage or updatePageData,
 * each of which records the page size and advances pageIndex.
 */
package com.lannezo.robot.app.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lannezo.b.log.Logger;
import com.lannezo.robot.app.util.recyleview.EndlessScrollListener;
import com.lannezo.robot.app.util.recyleview.GridSpanSizeLookup;
import com.lannezo.robot.app.util.recyleview.HeaderFooterAdapter;
import com.lannezo.robot.app.util.recyleview.LoadMoreFooter;
import com.lannezo.robot.app.util.recyleview.LoadMoreHelper;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于服务器端分页的列表
 *
 * @see OnLoadNextPageListener 接口中有加载下一页数据的回调
 */
public abstract class PagedListWrapper<T> {
    /**
     * 适配器数据源
     */
    private List<T> items = new ArrayList<>();
    /**
     * 上次加载多少条数据
     */
    private int lastLoadCount = 0;
    /**
     * 当前页数
     */
    private int pageIndex = 0;
    /**
     * 是否需要添加脚布局
     */
    protected boolean needFooter = false;
    /**
     * 脚布局文字
     */
    String footerText = String.format("在%s上读过的书会自动加到书架", ServiceLocator.getPreferences().getRobotName());
    private RecyclerView recyclerView;
    /**
     * Fires when the list is scrolled to its end. A request is made only if the footer is not
     * already Loading, which keeps repeated scroll events from asking for the same page twice.
     */
    private EndlessScrollListener loadMoreListener = new EndlessScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            Logger.debug("RecyclerViewWraper", "onLoadNextPage: ");


            if (LoadMoreHelper.getFooterState(recyclerView) == LoadMoreFooter.FooterState.Loading) {
                Logger.debug("@Marlow", "the state is Loading, just wait..");
                return;
            }

            // A page counts as full when it held 20 items, or 21 on the first page. After a first
            // refresh of 21 items, pageIndex is 1 and lastLoadCount is 21, so scrolling requests
            // page 1. A page of 19 stops further requests.
            if (lastLoadCount == 20 || (pageIndex == 1 && lastLoadCount == 21)) {
                // The footer switches to Loading before the callback runs, so it blocks re-entry
                // until refreshItems sets it back to Normal.
                LoadMoreHelper.setFooterState(context, recyclerView, 20, LoadMoreFooter.FooterState.Loading, null);


                if (onLoadListener != null) {
                    Logger.debug("RecyclerViewWraper", String.valueOf(onLoadListener));

                    onLoadListener.onLoadMore(20, pageIndex);
                } else {
                    // Without a listener nothing can load, so the footer is shown as the end of
                    // the list.
                    LoadMoreHelper.setFooterState(context, recyclerView, 20, LoadMoreFooter.FooterState.TheEnd, null);

                }

            } else {
                // The toast appears on each scroll to the end unless setNoMoreData has been
                // called.
                if (!noMoreData) {
                    ToastUtil.showToast("没有更多数据了");
                }
            }

        }
    };
    DataAdapter dataAdapter;
    /**
     * 上下文
     */
    protected Context context;
    /**
     * 脚布局
     */
    LoadMoreFooter footerView;
    private HeaderFooterAdapter wrapperAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private OnLoadNextPageListener onLoadListener;

    public PagedListWrapper(Context context, RecyclerView recyclerView,
            RecyclerView.LayoutManager layoutManager) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutManager = layoutManager;

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        dataAdapter = new DataAdapter(items);
        wrapperAdapter = new HeaderFooterAdapter(dataAdapter);
        recyclerView.setAdapter(wrapperAdapter);

        // A grid manager gets a span lookup built from the wrapper adapter just attached and the
        // grid's span count, and the lookup is set before the manager is installed on the view.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            GridSpanSizeLookup spanSizeLookup =
                    new GridSpanSizeLookup((HeaderFooterAdapter) recyclerView.getAdapter(),
                            gridManager.getSpanCount());
            gridManager.setSpanSizeLookup(spanSizeLookup);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * Adds a footer in Constant state that carries footerText. refreshItems calls this only while
     * needFooter is set, then clears the flag.
     */
    private void showFooter() {
        footerView = new LoadMoreFooter(context);
        footerView.setState(LoadMoreFooter.FooterState.Constant);
        footerView.getLoadingText().setText(footerText);
        wrapperAdapter.addFooterView(footerView);
    }

    /**
     * 判断脚布局当前是否处于Constant状态
     */
    private boolean isFooterConstant() {
        LoadMoreFooter.FooterState state = LoadMoreHelper.getFooterState(recyclerView);
        Logger.debug("RecyclerViewWraper", "isFooterConstant: " + state.name());
        return state == LoadMoreFooter.FooterState.Constant;
    }

    /**
     * 创建ViewHolder子类
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public class DataAdapter extends RecyclerView.Adapter {

        protected List<T> items;

        public DataAdapter(List<T> initialItems) {
            items = initialItems;
        }

        /**
         * Appends in place to the shared list and notifies only when addAll reports a change, so
         * an empty page causes no redraw.
         */
        private void addItems(List<T> items) {
            int sizeBefore = this.items.size();
            if (this.items.addAll(items)) {
                notifyDataSetChanged();
                notifyItemRangeInserted(sizeBefore, items.size());
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Passes the item to the subclass for binding, then gives onItemBound the full list
            // and the position for work that needs neighbouring items.
            PagedListWrapper.this.bindViewHolder(holder, items.get(position));
            PagedListWrapper.this.onItemBound(holder, items, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return PagedListWrapper.this.createViewHolder(parent);
        }
    }

    public void removeItem(int position) {
        Logger.debug("RecyclerViewWraper", "content :　" + position);
        // Out-of-range positions are ignored. A valid removal changes only the list, and the view
        // shows it on the next adapter notification.
        if (position >= items.size() || position < 0) {
            return;
        }
        items.remove(position);
    }

    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, T item);

    protected void onItemBound(RecyclerView.ViewHolder holder, List<T> items, int position) {
    }

    public void addHeaderView(View view) {
        if (view != null) {
            Logger.debug("setHeaderView", "" + view.getParent());
        }
        if (view != null && view.getParent() == null) {
            // Only one header is kept. A view is set when there is no header yet or when it is the
            // header already in place; otherwise it is skipped without logging.
            if (wrapperAdapter.getHeaderViewsCount() == 0 || wrapperAdapter.getHeaderView().equals(view)) {
                wrapperAdapter.setHeaderView(view);
            }
        } else {
            Logger.error("setHeaderView", "headerview  is null or headerview is already has a parent ...");
        }
    }

    public void setOnLoadListener(OnLoadNextPageListener onLoadListener) {
        this.onLoadListener = onLoadListener;
        // Registering immediately requests a page of 20 at the current pageIndex, which is 0 for a
        // fresh list.
        onLoadListener.onLoadMore(20, pageIndex);
    }

    protected void loadImage(String url, ImageView img, int defaultImgResId) {
        Logger.debug("img", "url:" + url);

        // A fixed query suffix is appended to the URL, and the image is drawn with 5-pixel rounded
        // corners, with the placeholder shown until it loads.
        Glide.with(context).load(url + "?imageView2/0/w/120")
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 5, 0))
                .placeholder(defaultImgResId).into(img);


    }

    public void appendItems(List<T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The wrapper adapter is notified so header and footer positions refresh too. Unlike
        // refreshItems, lastLoadCount and pageIndex stay unchanged here.
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * @param clear    是否清空原来的数据
     */
    public void refreshItems(List<T> newItems, boolean clear) {
        if (clear) {
            items.clear();
        }
        // newItems must not be null, because it is passed to addAll and its size is read below.
        dataAdapter.addItems(newItems);
        if (needFooter) {
            needFooter = false;
            showFooter();
        }
        // Any footer state other than Constant, such as Loading, is set back to Normal so the next
        // scroll to the end can request again.
        if (!isFooterConstant()) {
            LoadMoreHelper.setFooterState(recyclerView, LoadMoreFooter.FooterState.Normal);
        }
        // The count recorded here decides whether the scroll listener asks for another page.
        lastLoadCount = newItems.size();
        pageIndex++;

    }


    public interface OnLoadNextPageListener {

        /**
         * 加载下一页
         *
         * @param count     每页加载的条数
         * @param pageIndex 当前加载的是第几页
         */
        void onLoadMore(int count, int pageIndex);

    }

    private boolean noMoreData = false;

    /**
     * Zeroing lastLoadCount stops further page requests. With loadEnd false the footer also
     * switches to TheEnd; with true the footer is left as it is.
     */
    public void setLoadEnd(boolean loadEnd) {
        lastLoadCount = 0;
        if (!loadEnd) {
            LoadMoreHelper.setFooterState(context, recyclerView, 20, LoadMoreFooter.FooterState.TheEnd, null);
        }
    }

    public void addFooterView(View footerView) {
        if (footerView != null) {
            Logger.debug("setHeaderView", "" + footerView.getParent());
        }
        if (footerView != null && footerView.getParent() == null) {
            wrapperAdapter.addFooterView(footerView);
        } else {
            Logger.error("setHeaderView", "headerview  is null or headerview is already has a parent ...");
        }
    }

    /**
     * 增加一页数据
     *
     * @see #refreshItems(List, boolean)
     */
    public void appendPage(List<T> newPageItems) {
        refreshItems(newPageItems, false);
    }

    /**
     * 数据更新，并重新设置头布局和脚布局
     *
     * @param items 更新的数据
     * @param clear 是否为清空数据后重置
     */
    public void updatePageData(List<T> items, boolean clear) {
        if (clear) {
            this.items.clear();
        }
        dataAdapter.addItems(items);

        //重新设置原来的头布局和脚布局
        wrapperAdapter.resetView(wrapperAdapter.getFooterView());
        wrapperAdapter.resetView(wrapperAdapter.getHeaderView());

        lastLoadCount = items.size();
        pageIndex++;
    }

    public void clearItems() {
        this.items.clear();
        // Resetting pageIndex to 0 makes the next request start again from the first page.
        // lastLoadCount is kept.
        pageIndex = 0;
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * @see #updatePageData(List, boolean)
     */
    public void replacePage(List<T> pageItems) {
        updatePageData(pageItems, false);
    }

    public void resetLoadState() {
        // setLoadEnd(true) only clears lastLoadCount and leaves the footer as it is.
        setLoadEnd(true);
    }

    public DataAdapter getDataAdapter() {
        return dataAdapter;
    }

    public void setNoMoreData() {
        noMoreData = true;
    }
}
