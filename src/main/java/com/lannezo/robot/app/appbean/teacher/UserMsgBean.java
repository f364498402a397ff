/*
 * Profile view of the teacher, without the login token.
 */
package com.lannezo.robot.app.appbean.teacher;

/**
 * The user shown in the profile and carried in chat messages.
 */
public class UserMsgBean {
    public Integer userid;
    public String image;
    public String nickname;
    public String desc;

    public UserMsgBean() {
    }

    /**
     * Copies the four profile fields and leaves the token behind. The result must be non-null.
     */
    public UserMsgBean(TeacherLoginResult result) {
        userid = result.userid;
        image = result.image;
        nickname = result.nickname;
        desc = result.desc;
    }
}
