/*
 * Binds and unbinds the five view fields of SearchAlbumFragment for ButterKnife. bind looks up
 * each view by id with findRequiredView, which fails if the layout lacks that view, and casts it
 * to the field's type. tvHistory is declared as a plain View, so it takes the view as found.
 * unbind sets every field back to null, and the fragment's null checks read that as its views
 * being gone.
 */
package com.lannezo.huiduteacher.story;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannezo.huiduteacher.story.view.TagsContainerLayout;
import com.lannezo.teacher.R;

public class SearchAlbumFragment$$ViewBinder<T extends SearchAlbumFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lt_history, "field 'ltHistory'");
    target.ltHistory = finder.castView(view, R.id.lt_history, "field 'ltHistory'");
    view = finder.findRequiredView(source, R.id.tv_history, "field 'tvHistory'");
    target.tvHistory = view;
    view = finder.findRequiredView(source, R.id.rl_hot_tag, "field 'rlHotTag'");
    target.rlHotTag = finder.castView(view, R.id.rl_hot_tag, "field 'rlHotTag'");
    view = finder.findRequiredView(source, R.id.tv_hot_search, "field 'hotSearch'");
    target.hotSearch = finder.castView(view, R.id.tv_hot_search, "field 'hotSearch'");
    view = finder.findRequiredView(source, R.id.hot_question, "field 'hotQuestion'");
    target.hotQuestion = finder.castView(view, R.id.hot_question, "field 'hotQuestion'");
  }

  @Override public void unbind(T target) {
    target.ltHistory = null;
    target.tvHistory = null;
    target.rlHotTag = null;
    target.hotSearch = null;
    target.hotQuestion = null;
  }
}
