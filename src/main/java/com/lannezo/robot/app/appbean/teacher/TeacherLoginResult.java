/*
 * Login payload. AccountManager saves its token, which ApiClient then sends as the token header on
 * later calls.
 */
package com.lannezo.robot.app.appbean.teacher;

import com.lannezo.robot.app.appbean.base.Result;

/**
 * The signed-in teacher's profile.
 */
public class TeacherLoginResult extends Result {
    public Integer userid;
    public String image;
    public String nickname;
    public String desc;
    public String token;
}
