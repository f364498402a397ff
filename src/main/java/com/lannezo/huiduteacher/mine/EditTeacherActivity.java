/*
 * Lets a teacher fill in or edit a head image, nickname and description and send them to the
 * server. onCreate binds the views and calls loadUserInfo, which reads a back flag from the intent
 * and the stored user record. With the flag set, as start sets it, the form is prefilled and a
 * back arrow is shown; without it the text fields start empty and the screen acts as a required
 * step. userInfo is shared by every step: loadHeadImage writes the chosen image into it, submit
 * copies the text fields in, and on success saveUserInfo stores it before the screen moves on.
 */
package com.lannezo.huiduteacher.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.login.LoginBiz;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.app.appbean.teacher.UserMsgBean;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class EditTeacherActivity extends BaseActivity {
    @Bind(R.id.tv_titlebar_title)
    TextView title;
    @Bind(R.id.iv_titlebar_back)
    ImageView back;
    @Bind(R.id.iv_head)
    ImageView head;
    @Bind(R.id.et_teacher_name)
    EditText name;
    @Bind(R.id.et_teacher_desc)
    EditText desc;

    /**
     * True when the intent carries the back flag; it decides the prefill, the back arrow, the
     * back-key behaviour and where a successful submit leads.
     */
    boolean showBack;
    /**
     * Never null after loadUserInfo, because submit and loadHeadImage write into it directly.
     */
    UserMsgBean userInfo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 1001 and RESULT_OK is handled; its string extra is taken as the
        // new head image path, so a cancelled pick keeps the old image.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            final String imagePath = data.getStringExtra("param_string_1");
            // Loading the image touches the head view, so the call is posted to run on the UI
            // thread.
            ServiceLocator.getPreferences().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadHeadImage(imagePath);
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_teacher);
        ButterKnife.bind(this);
        loadUserInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a back button, the back key asks for a second press before exiting
        if (keyCode == KeyEvent.KEYCODE_BACK && !showBack) {
            Logger.debug("back", "main back...");
            ToastUtil.showExitHint(EditTeacherActivity.this, "再按一次退出", true, handler);
            Logger.debug("back", "main back...end");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created when the activity is built, so it is tied to the main thread's looper; it is handed
     * to showExitHint.
     */
    private Handler handler = new Handler();

    private void loadUserInfo() {
        title.setText("个人信息");
        showBack = AppDataUtil.isBackEnabled(this);
        userInfo = ServiceLocator.getPreferences().getUserMsg();
        // A missing stored record becomes an empty bean, so later reads and writes of its fields
        // cannot fail on null.
        if (userInfo == null) userInfo = new UserMsgBean();
        if (showBack) {
            loadHeadImage(userInfo.image);
            name.setText(userInfo.nickname);
            // A null or empty description shows as an empty field.
            desc.setText(TextUtils.isEmpty(userInfo.desc) ? "" : userInfo.desc);
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for editing an existing profile: it always sets the back flag, so the form is
     * prefilled and a successful submit returns to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditTeacherActivity.class);
        AppDataUtil.putBackFlag(intent, true);
        context.startActivity(intent);
    }

    @OnClick(R.id.iv_titlebar_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.iv_head)
    public void uploadHead() {
        CheckTeacherHeadActivity.start(this);
    }

    private void loadHeadImage(String image) {
        // The path is stored before loading, so submit's image check passes even if the picture
        // later fails and the default head is shown.
        userInfo.image = image;
        ServiceLocator.getImageLoader(this)
                .load(image)
                .placeholder(R.drawable.img_loading)
                .error(R.drawable.normal_head)
                .centerCrop()
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .into(head);
    }

    @OnClick(R.id.bn_submit)
    public void submit() {
        // The checks run image first, then nickname; the first failure shows a message and stops.
        // The description may be empty.
        if (TextUtils.isEmpty(userInfo.image)) {
            ToastUtil.showToast("头像不能为空");
            return;
        }
        String nickname = name.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToast("昵称不能为空");
            return;
        }

        userInfo.nickname = nickname;
        userInfo.desc = desc.getText().toString().trim();
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.getInstance().show(this);
        TeacherManager.getInstance().modifyTeacherInfo(userInfo, new ServiceLocator.SimpleTaskCallback() {
            @Override
            public void taskOk(String tag, Object data) {
                handleResponse(tag, (Response) data);
            }

            @Override
            public void taskFail(String tag, int type, Object data) {
                LoadingDialog.getInstance().dismiss();
                ToastUtil.showNetworkError();
            }

            public void handleResponse(String tag, Response response) {
                LoadingDialog.getInstance().dismiss();
                if (response.isSuccess()) {
                    saveUserInfo();
                    // Without the back flag the screen was a required step, so success goes on to
                    // the main screen instead of returning.
                    if (!showBack) {
                        LoginBiz.enterMain(EditTeacherActivity.this);
                    } else {
                        finish();
                    }
                } else {
                    ToastUtil.showMessage(response.desc);
                }
            }
        });
    }

    /**
     * Only userid, image, nickname and desc are copied into a new TeacherLoginResult; its other
     * fields keep their defaults.
     */
    private void saveUserInfo() {
        TeacherLoginResult result = new TeacherLoginResult();
        result.userid = userInfo.userid;
        result.image = userInfo.image;
        result.nickname = userInfo.nickname;
        result.desc = userInfo.desc;

        ServiceLocator.getPreferences().setTeacherInfo(result);
    }
}
