/*
 * Binds the single TextView field of SearchAlbumlResultFragment for ButterKnife and clears it on
 * unbind; the fragment reads that field being null as its views being destroyed.
 */
package com.lannezo.huiduteacher.story;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lannezo.teacher.R;

public class SearchAlbumlResultFragment$$ViewBinder<T extends SearchAlbumlResultFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_search_cartoon_result, "field 'ivSearchCartoonResult'");
    target.ivSearchCartoonResult = finder.castView(view, R.id.iv_search_cartoon_result, "field 'ivSearchCartoonResult'");
  }

  @Override public void unbind(T target) {
    target.ivSearchCartoonResult = null;
  }
}
