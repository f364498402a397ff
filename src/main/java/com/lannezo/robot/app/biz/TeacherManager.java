/*
 * Turns each teacher backend action into a one-line call: the method names an ApiAction, builds
 * its form fields with ApiClient.params, names the class the answer's result is parsed into, and
 * hands the callback to ApiClient.post. getTeacherHead alone bypasses ApiClient.post. It sends a
 * plain GET on ApiClient's shared OkHttp client and posts its outcome to the main thread through
 * ServiceLocator.getPreferences(). The class keeps no state, so its single instance can serve any
 * caller.
 */
package com.lannezo.robot.app.biz;

import com.lannezo.robot.app.api.ApiAction;
import com.lannezo.robot.app.api.ApiClient;
import com.lannezo.robot.app.appbean.base.Response;
import com.lannezo.robot.app.appbean.teacher.ClassmateResult;
import com.lannezo.robot.app.appbean.teacher.MyClassResult;
import com.lannezo.robot.app.appbean.teacher.TeacherLoginResult;
import com.lannezo.robot.app.appbean.teacher.UserMsgBean;
import com.lannezo.robot.phone.facade.ServiceLocator;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * The signed-in teacher's backend calls: profile, classes and their members. Each answer reaches
 * the callback on the main thread as taskOk(action, Response) (failed answers too, their code says
 * so), a network failure as taskFail(action, code, message).
 */
public class TeacherManager {
    /**
     * Built when the class loads; getInstance returns this same object every time.
     */
    private static final TeacherManager INSTANCE = new TeacherManager();

    public static TeacherManager getInstance() {
        return INSTANCE;
    }

    /** Answers Response<MyClassResult>. */
    public void getMyClass(ServiceLocator.SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.CLASS_LIST, null, MyClassResult.class, callback);
    }

    /** Answers Response<TeacherLoginResult>. */
    public void getTeacherInfo(ServiceLocator.SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.TEACHER_INFO, null, TeacherLoginResult.class, callback);
    }

    /** Saves nickname, image and description; answers Response<TeacherLoginResult>. */
    public void modifyTeacherInfo(UserMsgBean user, ServiceLocator.SimpleTaskCallback callback) {
        // user must not be null, since its fields are read here; nickname, image and desc each go
        // as the form field of that name.
        ApiClient.post(ApiAction.TEACHER_MODIFY, ApiClient.params("nickname", user.nickname, "image", user.image,
                "desc", user.desc), TeacherLoginResult.class, callback);
    }

    /**
     * Creates a class, or with edit renames class classId and sets its head; answers
     * Response<MyClassResult.Recommond>.
     */
    public void createClass(boolean edit, String name, String image, Integer classId,
                            ServiceLocator.SimpleTaskCallback callback) {
        // For a create, the classid value is null whatever classId holds. With edit, classId is
        // sent as given, so it must name an existing class.
        ApiClient.post(edit ? ApiAction.CLASS_EDIT : ApiAction.CLASS_CREATE, ApiClient.params("name", name,
                "image", image, "classid", edit ? classId : null), MyClassResult.Recommond.class, callback);
    }

    /** Answers Response<ClassmateResult>. */
    public void getUserList(Integer classId, ServiceLocator.SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.CLASS_USERS, ApiClient.params("classid", classId), ClassmateResult.class, callback);
    }

    public void removeClassmember(Integer classId, int userId, ServiceLocator.SimpleTaskCallback callback) {
        // The result class is null, so the caller judges the outcome by the Response's code alone,
        // as with delClass.
        ApiClient.post(ApiAction.CLASS_REMOVE_USER, ApiClient.params("classid", classId, "userid", userId), null,
                callback);
    }

    public void delClass(Integer classId, ServiceLocator.SimpleTaskCallback callback) {
        ApiClient.post(ApiAction.CLASS_DELETE, ApiClient.params("classid", classId), null, callback);
    }

    /**
     * Probes a preset head image with a GET. The callers walk pages 1, 2, ... while images
     * answer, so every HTTP answer reaches taskFail(url, http code, the closed okhttp3.Response),
     * whose code() and message() tell whether the image exists. A network failure reaches
     * taskOk(url, a Response with the failure as desc), which ends the walk.
     */
    public void getTeacherHead(final String url, final ServiceLocator.SimpleTaskCallback callback) {
        // The answer is an image, not an API response, so it goes out as a plain GET instead of
        // through ApiClient.post.
        ApiClient.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only desc is set, from the exception's message, which may be null.
                final Response<Object> rsp = new Response<>();
                rsp.desc = e.getMessage();
                ServiceLocator.getPreferences().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.taskOk(url, rsp);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final okhttp3.Response rsp) {
                // The body is never read, so it is closed at once; code() and message() stay
                // readable on the closed response.
                rsp.close();
                // onResponse runs on an OkHttp worker thread, and posting moves the callback to
                // the main thread.
                ServiceLocator.getPreferences().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.taskFail(url, rsp.code(), rsp);
                    }
                });
            }
        });
    }
}
