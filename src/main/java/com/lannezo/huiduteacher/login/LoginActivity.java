/*
 * Login screen for the teacher app. It fills the phone field from saved preferences and enables
 * submit once the phone has six or more characters. On submit it sends the phone and password to
 * the account manager, with itself as the callback. Results come back through taskOk or taskFail.
 * taskOk passes the Response to handleResponse, which sends code "0000" on to
 * LoginBiz.handleLoginResult and shows any other code as a failure toast. The loading dialog shown
 * on submit is dismissed here on failure, and by LoginBiz's navigation helpers on success.
 */
package com.lannezo.huiduteacher.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.base.BaseActivity;
import com.lannezo.huiduteacher.util.KeyboardUtil;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.teacher.R;

public class LoginActivity extends BaseActivity implements ServiceLocator.SimpleTaskCallback {

    /**
     * These fields are filled by LoginActivity$$ViewBinder during ButterKnife.bind, so they are
     * null until onCreate has called it.
     */
    @Bind(R.id.tv_titlebar_title)
    TextView tvTitle;
    @Bind(R.id.et_login_phone)
    EditText et_phone;
    @Bind(R.id.et_login_pw)
    EditText et_pw;
    @Bind(R.id.rl_layout)
    LinearLayout rl_layout;
    @Bind(R.id.bn_login_get_submit)
    Button bnLoginGetSubmit;
    @Bind(R.id.iv_titlebar_back)
    ImageView back;

    private String phone;
    /**
     * Holds the submit button's enabled state, recomputed on each edit of the phone field.
     */
    boolean submitEnabled;
    /**
     * Runs before initPhoneWatcher in onCreate, so the saved phone is set before the watcher
     * exists. The button therefore keeps its layout-defined state after the prefill. A null or
     * empty stored phone leaves the field untouched.
     */
    private void showSavedPhone() {
        String oldPhone = ServiceLocator.getPreferences().getPhone();
        if (!TextUtils.isEmpty(oldPhone)) {
            et_phone.setText(oldPhone);
        }
    }

    /**
     * Opens login as the root of a new, cleared task and finishes the caller, so Back from login
     * cannot return to it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private void showLoginError(String logTag, String message) {
        Logger.error(logTag, message);
        ToastUtil.show(message);
    }

    private void initPhoneWatcher() {

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables submit from six characters: "13800" (5) stays disabled and "138001" (6)
                // enables it. onSubmit still checks that both trimmed fields are non-empty.
                submitEnabled = s.length() >= 6;
                bnLoginGetSubmit.setEnabled(submitEnabled);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onLoginSuccess(String action, Response<?> response) {
        LoginBiz.handleLoginResult(this, action, response, this);
    }


    /**
     * 登录失败后处理方法
     */
    private void onLoginFailed(String action, Response response) {
        // The dialog is dismissed for every failed action, but only the teacher-login action logs
        // and toasts. The "" + prefix turns a null desc into the text "null".
        LoadingDialog.getInstance().dismiss();
        if (TextUtils.equals(action, ApiAction.TEACHER_LOGIN.getAction())) {
            Logger.error("Login & Reg :", "" + response.desc);
            ToastUtil.show("" + response.desc);
        }
    }

    /**
     * The code is compared as a string. A null code makes the switch throw NullPointerException.
     */
    public void handleResponse(String action, Response response) {
        switch (response.code) {
            case "0000":
                onLoginSuccess(action, response);
                break;

            default:
                onLoginFailed(action, response);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation. The confirm button finishes this activity and then ends the whole
        // process with System.exit. The cancel button does nothing.
        ToastUtil.showDialog(this, "您确定要退出绘读教师端吗?", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                System.exit(0);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, "确定", "取消", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView so the binder can find the views, and must come before any
        // bound field is used below.
        ButterKnife.bind(this);
        back.setVisibility(View.GONE);
        tvTitle.setText("登录");
        showSavedPhone();
        initPhoneWatcher();
    }

    @OnClick(R.id.bn_login_get_submit)
    void onSubmit(View v) {
        // Both inputs are trimmed, so whitespace-only entries count as empty and get the prompt
        // toast.
        phone = et_phone.getText().toString().trim();
        String password = et_pw.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            // Hides the keyboard, using the root layout, before the request is sent.
            KeyboardUtil.getInstance().setKeyboardVisible(false, rl_layout);
            ServiceLocator.getAccountManager().loginHuiTeacher(phone, et_pw.getText().toString().trim(), this);
            LoadingDialog.getInstance().show(this);
        } else ToastUtil.show("请填写正确的账号和密码");
    }

    @Override
    public void taskFail(String action, int errorCode, Object result) {
        // Network-level failure. The dialog is always dismissed, but the error code is logged and
        // toasted only for the teacher-login action.
        LoadingDialog.getInstance().dismiss();
        if (TextUtils.equals(action, ApiAction.TEACHER_LOGIN.getAction())) {
            showLoginError("登录失败：登录过程网络错误：", "" + errorCode);
        }

    }

    @Override
    public void taskOk(String action, Object result) {
        // Unchecked cast: a result of any other type throws ClassCastException here.
        handleResponse(action, (Response<?>) result);
    }
}
