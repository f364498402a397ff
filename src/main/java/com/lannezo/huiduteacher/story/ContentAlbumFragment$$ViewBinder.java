/*
 * Wires a ContentAlbumFragment to its inflated layout: bind looks up each required view by id,
 * casts it to the field's type and stores it, and attaches click listeners that forward to goBack
 * and setSearchType. unbind later clears the same view fields, so the fragment stops holding them.
 * bind must run before the fragment touches any of these fields.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lannezo.teacher.R;

public class ContentAlbumFragment$$ViewBinder<T extends ContentAlbumFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description if the id is missing from the layout,
        // so every id here must exist in the inflated layout; castView then checks the view
        // against the field's declared type.
        target.rvBaseItemList = finder.castView(finder.findRequiredView(source, R.id.rv_base_item_list, "field 'rvBaseItemList'"), R.id.rv_base_item_list, "field 'rvBaseItemList'");
        // title and noContent are plain View fields, so they are stored without a cast.
        target.title = finder.findRequiredView(source, R.id.title_bar_baselist, "field 'title'");
        target.tvTitlebarTitle = finder.castView(finder.findRequiredView(source, R.id.tv_titlebar_title, "field 'tvTitlebarTitle'"), R.id.tv_titlebar_title, "field 'tvTitlebarTitle'");
        // One lookup serves both the ivBack field and its click handler.
        View view = finder.findRequiredView(source, R.id.iv_titlebar_back, "field 'ivBack' and method 'goBack'");
        target.ivBack = finder.castView(view, R.id.iv_titlebar_back, "field 'ivBack'");
        // DebouncingOnClickListener drops further clicks until the main thread has run again, so a
        // fast double tap calls goBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.goBack(clicked);
            }
        });
        target.layoutsearchType = finder.castView(finder.findRequiredView(source, R.id.ll_search_doobalisten, "field 'layoutsearchType'"), R.id.ll_search_doobalisten, "field 'layoutsearchType'");
        target.ivsearchalbum = finder.castView(finder.findRequiredView(source, R.id.iv_search_doobalisten_album, "field 'ivsearchalbum'"), R.id.iv_search_doobalisten_album, "field 'ivsearchalbum'");
        target.ivsearchtrack = finder.castView(finder.findRequiredView(source, R.id.iv_search_doobalisten_track, "field 'ivsearchtrack'"), R.id.iv_search_doobalisten_track, "field 'ivsearchtrack'");
        target.tvsearchalbum = finder.castView(finder.findRequiredView(source, R.id.tv_search_doobalisten_album, "field 'tvsearchalbum'"), R.id.tv_search_doobalisten_album, "field 'tvsearchalbum'");
        target.tvsearchtrack = finder.castView(finder.findRequiredView(source, R.id.tv_search_doobalisten_track, "field 'tvsearchtrack'"), R.id.tv_search_doobalisten_track, "field 'tvsearchtrack'");
        target.noContent = finder.findRequiredView(source, R.id.layout_no_content, "field 'noContent'");
        // Both tab containers route to the same setSearchType, which tells them apart by view id;
        // they are not stored in fields, so unbind has nothing to clear for them.
        View tabView = finder.findRequiredView(source, R.id.search_doobalisten_album, "method 'setSearchType'");
        tabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setSearchType(clicked);
            }
        });
        tabView = finder.findRequiredView(source, R.id.search_doobalisten_track, "method 'setSearchType'");
        tabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.setSearchType(clicked);
            }
        });
    }

    @Override
    public void unbind(T fragment) {
        fragment.rvBaseItemList = null;
        fragment.title = null;
        fragment.tvTitlebarTitle = null;
        fragment.ivBack = null;
        fragment.layoutsearchType = null;
        fragment.ivsearchalbum = null;
        fragment.ivsearchtrack = null;
        fragment.tvsearchalbum = null;
        fragment.tvsearchtrack = null;
        fragment.noContent = null;
    }
}
