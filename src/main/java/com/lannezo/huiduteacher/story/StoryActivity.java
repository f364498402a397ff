package com.lannezo.huiduteacher.story;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.teacher.R;

/**
 * Screen built entirely from activity_story. The recommendation passed to start travels in the
 * intent extras.
 */
public class StoryActivity extends BaseActivity {
    public static void start(Activity activity, MyClassResult.Recommond data) {
        Intent intent = new Intent(activity, StoryActivity.class);
        AppDataUtil.putExtra(intent, data);
        // Request code 1002 lets the caller pick out this screen's result in onActivityResult.
        activity.startActivityForResult(intent, 1002);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
    }
}
