/*
 * Hosts the class and mine tabs as two fragments in one container and switches between them by
 * hiding one and showing the other. When started with ACTION_MAIN it first tries
 * LoginBiz.autoLogin; if that returns false, it opens the login screen and finishes before any
 * layout is set. It also serves as the callback for tasks started with it: a successful response
 * goes on to LoginBiz.handleLoginResult, a failed one returns to the login screen, and a network
 * failure is ignored.
 */
package com.lannezo.huiduteacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.home.ClassFrament;
import com.lannezo.huiduteacher.home.MineFragment;
import com.lannezo.huiduteacher.login.LoginBiz;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.teacher.R;

/**
 * The launcher and main screen: the class tab and the mine tab. Started from the launcher, it
 * signs in again with the saved login, or opens the login screen when there is none.
 */
public class MainActivty extends BaseActivity implements ServiceLocator.SimpleTaskCallback<Response<?>> {
    /**
     * Both tabs are created with the activity and kept; switching never recreates them, so each
     * keeps its state.
     */
    private final Fragment classTab = new ClassFrament();
    private final Fragment mineTab = new MineFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LoginBiz.enterMain starts this screen without an action, after a sign-in of its own.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction()) && !LoginBiz.autoLogin(this)) {
            LoginBiz.startLogin();
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, classTab)
                .add(R.id.main_container, mineTab).hide(mineTab).commit();
        findViewById(R.id.tab_class).setSelected(true);
        findViewById(R.id.tab_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.tab_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
    }

    /**
     * true shows the mine tab and selects its button, false does the opposite, so exactly one
     * button is selected at a time.
     */
    private void showTab(boolean mine) {
        getSupportFragmentManager().beginTransaction().hide(mine ? classTab : mineTab)
                .show(mine ? mineTab : classTab).commit();
        findViewById(R.id.tab_class).setSelected(!mine);
        findViewById(R.id.tab_mine).setSelected(mine);
    }

    @Override
    public void taskOk(String action, Response<?> result) {
        if (result.isSuccess()) {
            // The activity passes itself again as the callback, so any follow-up task result also
            // returns to taskOk.
            LoginBiz.handleLoginResult(this, action, result, this);
        } else {
            LoginBiz.returnToLogin(this);
        }
    }

    @Override
    public void taskFail(String action, int code, Object result) {
        // Without the network the saved data stays on screen.
    }
}
