/*
 * Search landing page that lists saved search history and, on the global-search platform, a fixed
 * set of hot tags; a click on either goes to the host SearchAlbumActivity's search. Views are
 * bound in onCreateView, filled by a task posted 500 ms later, and unbound in onDestroyView, so
 * the fill task and clearViews first check a bound field for null. clearViews empties both lists,
 * while the fill methods only append. onResume tells the host to hide its clear control.
 */
package com.lannezo.huiduteacher.story;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.story.view.TagsContainerLayout;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.config.SearchConstants;

import java.util.Arrays;
import java.util.List;

public class SearchAlbumFragment extends Fragment {

    @Bind(R.id.lt_history)
    LinearLayout ltHistory;
    @Bind(R.id.tv_history)
    View tvHistory;
    @Bind(R.id.rl_hot_tag)
    TagsContainerLayout rlHotTag;
    @Bind(R.id.tv_hot_search)
    TextView hotSearch;
    @Bind(R.id.hot_question)
    RecyclerView hotQuestion;

    public static SearchAlbumFragment newInstance() {
        return new SearchAlbumFragment();
    }

    /**
     * Nine fixed hot words, shown as tags only when the platform equals the global-search value.
     */
    String[] hotWords = new String[]{"婷婷唱古文", "成语", "西游记", "唐诗", "一千零一夜", "Peppa pig", "磨耳朵", "神奇校车", "寓言"};

    private void showHotTags(List<String> hotWords) {
        rlHotTag.setVisibility(View.VISIBLE);
        // Appends one tag per word to whatever rlHotTag already holds, so calling this again
        // without clearViews adds a second set.
        for (int i = 0; i < hotWords.size(); i++) {
            final String tag = hotWords.get(i);
            // Inflated with no parent, so the layout params built below are applied when the view
            // is added.
            final View tagView = getActivity().getLayoutInflater().inflate(R.layout.item_search_cartoon_hot_tag, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView hotTag = (TextView) tagView.findViewById(R.id.tv_hot_tag);
            hotTag.setText(tag);
            hotTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSearchActivity().search(tag);
                }
            });
            // Each tag gets a distinct id offset by its index: the first keeps tv_hot_tag, and the
            // third gets tv_hot_tag + 2.
            tagView.setId(R.id.tv_hot_tag + i);
            rlHotTag.addView(tagView, params);
        }
    }

    private void showHistory() {
        final List<String> history = SearchHistory.getInstance().getHistory();
        Logger.debug("SearchAlbumFragment", history.toString());
        // On empty history only the header is hidden; ltHistory keeps whatever visibility it had.
        if (AppDataUtil.isEmpty(history)) {
            tvHistory.setVisibility(View.GONE);
            Logger.debug("SearchAlbumFragment", "addHistory: is null");
        } else {
            tvHistory.setVisibility(View.VISIBLE);
            ltHistory.setVisibility(View.VISIBLE);
            // Rows are added from the last list entry to the first, so history [a, b, c] shows c,
            // b, a from the top.
            for (int i = history.size()-1; i >= 0; i--) {
                final String record = history.get(i);
                final View historyView = getActivity().getLayoutInflater().inflate(R.layout.item_search_cartoon_history, null);
                TextView historyText = (TextView) historyView.findViewById(R.id.tv_search_history);
                historyText.setText(record);
                historyView.findViewById(R.id.iv_search_history_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting removes the row and the stored record, then hides the header
                        // once the store is empty; the row container itself stays visible.
                        ltHistory.removeView(historyView);
                        SearchHistory.getInstance().remove(record);
                        List<String> lastHis = SearchHistory.getInstance().getHistory();
                        if (lastHis.isEmpty()) {
                            tvHistory.setVisibility(View.GONE);
                        }
                    }
                });
                historyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSearchActivity().search(record);
                    }
                });
                ltHistory.addView(historyView);
            }
        }
    }


    private List<String> getHotWords() {
        return Arrays.asList(hotWords);
    }

    /**
     * The host must be a SearchAlbumActivity, or this cast throws.
     */
    private SearchAlbumActivity getSearchActivity() {
        return (SearchAlbumActivity) getActivity();
    }

    public void clearViews() {
        // Does nothing while views are unbound, either before onCreateView or after onDestroyView.
        if (rlHotTag == null || ltHistory == null)
            return;

        rlHotTag.removeAllViews();
        ltHistory.removeAllViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_cartoon, container, false);
        ButterKnife.bind(this, view);
        // History and hot tags are filled in a task posted with a 500 ms delay, not during view
        // creation; a fragment whose views are unbound by then fills nothing.
        ServiceLocator.getPreferences().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tvHistory == null)
                    return;
                showHistory();
                // The platform is a string, so the numeric global-search value is compared in its
                // text form.
                if (TextUtils.equals(AppDataUtil.getPlatform(getActivity()), SearchConstants.globalsearch.value + "")) {
                    hotSearch.setVisibility(View.VISIBLE);
                    showHotTags(getHotWords());
                }
                Logger.debug("SearchAlbumFragment", "run: addhistory");
            }
        }, 500L);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the bound fields here is what the delayed fill task and clearViews test for.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host's clear control; the result fragment shows it again in its own onResume.
        getSearchActivity().setClearVisible(false);
    }
}
