/*
 * Static helpers that decide where the app goes around login. They cover auto-login from the
 * stored phone and password, the choice between the main screen and profile editing after login,
 * logging into the IM service, and returning to login after stored login info is cleared. Each
 * screen change is posted through the preferences object, starts the target in a new cleared task,
 * finishes the given activity, and is skipped when that activity is null. handleLoginResult starts
 * the IM login without waiting for it, so navigation goes ahead whatever the IM outcome.
 */
package com.lannezo.huiduteacher.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lannezo.b.log.Logger;
import com.lannezo.huiduteacher.MainActivty;
import com.lannezo.huiduteacher.dialog.LoadingDialog;
import com.lannezo.huiduteacher.mine.EditTeacherActivity;
import com.lannezo.imlib.IMAgent;
import com.lannezo.imlib.inf.ILoginCallback;
import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.hyphenate.EMCallBack;

public class LoginBiz {
    static String TAG = "login biz ";

    /**
     * Starts login from the context held by preferences; NEW_TASK lets a non-activity context
     * start it. Unlike LoginActivity.start, no caller is finished.
     */
    public static void startLogin() {
        Intent intent = new Intent(ServiceLocator.getPreferences().getContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ServiceLocator.getPreferences().getContext().startActivity(intent);
    }

    public static void enterMain(final Activity activity) {
        // The dialog is dismissed at once, before the posted screen switch runs.
        LoadingDialog.getInstance().dismiss();
        ServiceLocator.getPreferences().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Intent intent = new Intent(activity, MainActivty.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * 登陆成功的回调处理方法
     */
    public static void handleLoginResult(Activity activity, String action, Response<?> rsp, ServiceLocator.SimpleTaskCallback<Response<?>> callback) {
        // Only the teacher-login action is handled. Any other action returns without navigating
        // and leaves the loading dialog as it was.
        if (TextUtils.equals(action, ApiAction.TEACHER_LOGIN.getAction())) {
            Logger.debug(TAG, "登陆成功");
            // The IM login outcome is only logged; it does not affect which screen comes next.
            loginIm(new ILoginCallback() {
                @Override
                public void onError(int code, String message) {
                    Logger.debug(TAG, "hx login fail code " + message);
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onSuccess() {
                    Logger.debug(TAG, "hx login sucess");
                }
            });
            // The main screen needs the result to be a TeacherLoginResult with a non-empty image
            // and a non-empty nickname. A missing field or another result type sends the user to
            // profile editing.
            if (rsp.result instanceof TeacherLoginResult
                    && !TextUtils.isEmpty(((TeacherLoginResult) rsp.result).image)
                    && !TextUtils.isEmpty(((TeacherLoginResult) rsp.result).nickname)) {
                // 头像和昵称都存在，可以直接进入主界面
                enterMain(activity);
            } else {
                // 不能进入主界面，必须填写基本信息才能使用app
                enterEditProfile(activity);
            }
        }
    }

    /**
     * When logged in, it logs out first and logs in only after logout succeeds. If logout fails,
     * callback hears the error and login is not attempted.
     */
    public static void loginIm(ILoginCallback callback) {
        Logger.debug(TAG, "IM登陆");
        // Both branches log in with the stored user id as text, plus a password that generatePW
        // derives from that id and the stored password. String.valueOf turns a null id into
        // "null".
        if (IMAgent.getAgent().isLogined()) {
            IMAgent.getAgent().logout(new EMCallBack() {
                @Override
                public void onSuccess() {
                    IMAgent.getAgent().login(String.valueOf(ServiceLocator.getPreferences().getUserId()),
                            IMAgent.getAgent().generatePW(String.valueOf(ServiceLocator.getPreferences().getUserId()), ServiceLocator.getPreferences().getPassword()),
                            callback);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            IMAgent.getAgent().login(String.valueOf(ServiceLocator.getPreferences().getUserId()),
                    IMAgent.getAgent().generatePW(String.valueOf(ServiceLocator.getPreferences().getUserId()), ServiceLocator.getPreferences().getPassword()),
                    callback);
        }

    }

    /**
     * Returns true only when a login request was sent, which needs both stored values to be
     * non-empty. On false, the callback is never invoked and the caller must handle login itself.
     */
    public static boolean autoLogin(ServiceLocator.SimpleTaskCallback<Response<?>> callback) {
        String phone = ServiceLocator.getPreferences().getPhone(),
                password = ServiceLocator.getPreferences().getPassword();
        boolean needLogin = false;
        Logger.debug(TAG, "autoLogin : " + phone);
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            ServiceLocator.getAccountManager().loginHuiTeacher(phone, password, callback);
            needLogin = true;
        } else {
            Logger.debug(TAG, "phone nor pass is empty");
        }
        return needLogin;
    }

    public static void returnToLogin(final Activity activity) {
        // 清楚所花的登录信息
        ServiceLocator.getPreferences().clearLoginInfo();
        LoadingDialog.getInstance().dismiss();
        ServiceLocator.getPreferences().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // 退出登陆
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Same posted new-task switch as enterMain, but to EditTeacherActivity. It is used when the
     * login result lacks an image or a nickname.
     */
    private static void enterEditProfile(final Activity activity) {
        LoadingDialog.getInstance().dismiss();
        ServiceLocator.getPreferences().post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    // 填写资料界面
                    Intent intent = new Intent(activity, EditTeacherActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }
}
