/*
 * Shows the teacher's avatar, name and description, with buttons to edit the profile, check for an
 * app update and log out. On creation it renders whatever teacher info is cached in preferences.
 * On each onResume it fetches fresh info through TeacherManager, renders it on success, and shows
 * a toast otherwise. Both paths go through showTeacherInfo, which wraps the data in a UserMsgBean,
 * stores it in userInfo and draws it.
 */
package com.lannezo.huiduteacher.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lannezo.huiduteacher.base.BaseFragment2;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.huiduteacher.login.LoginBiz;
import com.lannezo.huiduteacher.mine.EditTeacherActivity;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.app.appbean.teacher.UserMsgBean;
import com.lannezo.robot.app.biz.TeacherManager;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.robot.phone.facade.util.UpdateChecker;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.teacher.R;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MineFragment extends BaseFragment2{

    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;

    @Bind(R.id.iv_titlebar_back)
    View back;

    @Bind(R.id.iv_right)
    ImageView right;

    @Bind(R.id.user_desc)
    TextView desc;

    @Bind(R.id.user_name)
    TextView name;

    @Bind(R.id.user_head)
    ImageView head;

    /**
     * Holds the profile last shown. It stays null until some non-null TeacherLoginResult arrives.
     */
    UserMsgBean userInfo;

    @OnClick(R.id.iv_right)
    public void updateTeacherInfo(){
        EditTeacherActivity.start(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        ButterKnife.bind(this,contentView);
        initViews();
        return contentView;
    }
    private void initViews() {
        back.setVisibility(View.GONE);
        tvTitle.setText("我的");

        right.setImageResource(R.drawable.edit);
        right.setVisibility(View.VISIBLE);
            // Drawing the cached info first keeps the screen filled while the request started in
            // onResume is still running.
            showTeacherInfo(ServiceLocator.getPreferences().getTeacherInfo());
    }

    private void showTeacherInfo(TeacherLoginResult data) {
        // A null result leaves both the display and userInfo unchanged.
        if(null!=data) {
            userInfo = new UserMsgBean(data);
            showUserInfo(userInfo);
        }
    }

    private void showUserInfo(UserMsgBean userInfo) {
        if(null!=userInfo) {
            // CropCircleTransformation uses Glide's shared bitmap pool to crop the avatar into a
            // circle; normal_head is shown while it loads.
            ServiceLocator.getImageLoader(getActivity())
                    .load(userInfo.image)
                    .bitmapTransform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                    .placeholder(R.drawable.normal_head)
                    .into(head);

            name.setText(userInfo.nickname);
            // A null or empty description is shown as an empty string.
            desc.setText(TextUtils.isEmpty(userInfo.desc) ? "" : userInfo.desc);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume lets edits made in EditTeacherActivity appear on return.
        loadTeacherInfo();
    }

    private void loadTeacherInfo() {
        TeacherManager.getInstance().getTeacherInfo(new ServiceLocator.SimpleTaskCallback() {
            @Override
            public void taskOk(String taskKey, Object objResult) {
                handleResponse(taskKey,(Response) objResult);
            }

            @Override
            public void taskFail(String taskKey, int errorCode, Object objResult) {
             // On failure only a generic toast appears; the profile already on screen stays.
             ToastUtil.showRequestFailed();
            }

            public void handleResponse(String taskKey, Response<TeacherLoginResult> response) {
                // Even a successful response may carry a null result, which showTeacherInfo then
                // ignores.
                if(response.isSuccess()) {
                    showTeacherInfo(response.result);
                }else{
                    ToastUtil.showToast(response.desc);
                }
            }
        });
    }

    @OnClick(R.id.tv_check_upload)
    public void checkVersion(){
        // LoadingDialog is a shared instance. Both Runnables passed to checkUpdate dismiss it, so
        // it closes whichever of the two callbacks UpdateChecker runs.
        LoadingDialog.getInstance().show(getActivity());
        UpdateChecker.checkUpdate(getActivity(), new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().dismiss();
            }
        }, new Runnable() {
            @Override
            public void run() {
                LoadingDialog.getInstance().dismiss();
            }
        },"AND_TEACHER");
    }

    @OnClick(R.id.tv_logout)
    public void logout(){
        // Only the confirm button leads to LoginBiz.returnToLogin; the second listener is empty,
        // so that button just closes the dialog.
        ToastUtil.showConfirmDialog(getActivity(), "确定要退出登录吗?", "提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginBiz.returnToLogin(getActivity());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "确定", "再想想", true);
    }
}
