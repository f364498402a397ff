/*
 * Each constant pairs a call with its relative path. ApiClient.post appends that path to
 * AppConfig.SERVER after a slash, so TEACHER_LOGIN posts to SERVER + "/teacher/login". The same
 * string is passed back as the task name to taskOk and taskFail, so callbacks can tell which call
 * answered. Changing a path changes both the URL and the task name the callbacks see.
 */
package com.lannezo.robot.app.api;

/**
 * The backend calls. getAction() is the path of the call and the task name its callbacks get.
 */
public enum ApiAction {
    TEACHER_LOGIN("teacher/login"),
    TEACHER_INFO("teacher/info"),
    TEACHER_MODIFY("teacher/modify"),
    CLASS_LIST("class/list"),
    CLASS_CREATE("class/create"),
    CLASS_EDIT("class/edit"),
    CLASS_DELETE("class/delete"),
    CLASS_USERS("class/users"),
    CLASS_REMOVE_USER("class/removeuser"),
    ALBUM_LIST("story/albums"),
    ALBUM_TRACKS("story/tracks"),
    COLLECTED_TRACKS("story/collectedtracks"),
    COLLECTION_LIST("story/collections"),
    COLLECT("story/collect"),
    UNCOLLECT("story/uncollect"),
    STORY_SEARCH("story/search"),
    PUSH_TRACK("story/push"),
    XMLY_SEARCH_ALBUMS("xmly/search/albums"),
    XMLY_SEARCH_TRACKS("xmly/search/tracks"),
    XMLY_TRACKS("xmly/albums/browse"),
    UPLOAD("file/upload"),
    VERSION("app/version");

    private final String action;

    ApiAction(String action) {
        this.action = action;
    }

    /**
     * Has no leading slash, because post adds it.
     */
    public String getAction() {
        return action;
    }
}
