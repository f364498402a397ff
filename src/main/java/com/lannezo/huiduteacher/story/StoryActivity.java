package com.lannezo.huiduteacher.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.config.SearchConstants;

/**
 * Story screen built from activity_story: the album categories, the collection and the search.
 * The recommendation passed to start travels in the intent extras.
 */
public class StoryActivity extends BaseActivity {
    /**
     * The server's album categories, id and title. Ids from 900 up show each track's own collected
     * state in AlbumDetailActivity.
     */
    private static final String[][] CATEGORIES = {{"901", "睡前故事"}, {"902", "国学启蒙"}};

    public static void start(Activity activity, MyClassResult.Recommond data) {
        Intent intent = new Intent(activity, StoryActivity.class);
        AppDataUtil.putRecommond(intent, data);
        // Request code 1002 lets the caller pick out this screen's result in onActivityResult.
        activity.startActivityForResult(intent, 1002);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        // Each screen opened here reads the class from this screen's intent.
        ViewGroup categories = (ViewGroup) findViewById(R.id.ll_story_categories);
        for (final String[] category : CATEGORIES) {
            TextView item = new TextView(this);
            item.setText(category[1]);
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumsContentActivity.start(StoryActivity.this, category[1], category[0]);
                }
            });
            categories.addView(item);
        }
        findViewById(R.id.tv_story_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectionContentActivity.start(StoryActivity.this, AppDataUtil.getRecommond(StoryActivity.this));
            }
        });
        findViewById(R.id.tv_story_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAlbumActivity.start(StoryActivity.this, String.valueOf(SearchConstants.globalsearch.value),
                        (MyClassResult.Recommond) AppDataUtil.getRecommond(StoryActivity.this));
            }
        });
    }
}
