/*
 * Eager singleton that signs the teacher in through ApiClient. On a successful answer it writes
 * the token, user id and credentials to PreferenceManager before passing the answer on. Because
 * ApiClient reads the token from preferences on every post, any call the caller makes from its
 * success handler already carries the new token. isSelf compares a user id with the saved one.
 */
package com.lannezo.robot.app.biz;

import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.prefs.PreferenceManager;


/**
 * The teacher's account: signs in against the backend and keeps the login where
 * PreferenceManager and LoginBiz read it.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs in with phone and password. The answer reaches callback.taskOk as a
     * Response<TeacherLoginResult>; a successful one has already saved the token, user id, phone,
     * password and teacher info by then. A network failure reaches taskFail.
     */
    public void loginHuiTeacher(final String phone, final String password,
                                final ServiceLocator.SimpleTaskCallback<? super Response<TeacherLoginResult>> callback) {
        // The result type TeacherLoginResult makes rsp.result parse into that class.
        ApiClient.post(ApiAction.TEACHER_LOGIN, ApiClient.params("phone", phone, "password", password),
                TeacherLoginResult.class,
                new ServiceLocator.SimpleTaskCallback<Response<TeacherLoginResult>>() {
                    @Override
                    public void taskOk(String task, Response<TeacherLoginResult> rsp) {
                        // A refused login, such as a wrong password, still arrives through taskOk
                        // with its code and saves nothing, so the caller must check isSuccess
                        // itself.
                        if (rsp.isSuccess() && rsp.result != null) {
                            PreferenceManager prefs = ServiceLocator.getPreferences();
                            prefs.setToken(rsp.result.token);
                            prefs.setUserId(rsp.result.userid);
                            prefs.setMobile(phone);
                            prefs.setPassword(password);
                            prefs.setTeacherInfo(rsp.result);
                        }
                        // Runs after the saves, so the caller sees the stored login.
                        callback.taskOk(task, rsp);
                    }

                    @Override
                    public void taskFail(String task, int code, Object detail) {
                        callback.taskFail(task, code, detail);
                    }
                });
    }

    /**
     * Whether the user id is the signed-in teacher's.
     */
    public boolean isSelf(Integer userId) {
        // A null id gives false. equals compares by value, so an id parsed separately from JSON
        // still matches.
        return userId != null && userId.equals(ServiceLocator.getPreferences().getUserId());
    }
}
