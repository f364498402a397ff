/*
 * The payload of a story push, serialized whole with JsonUtils.toJson as the content of a
 * ClassStory chat message. AlbumMangger.pushTrack falls back to trackid, trackName and url when it
 * is given no TrackBean, so those three must be set on a message meant for a push.
 */
package com.lannezo.robot.app.appbean.account;

/**
 * A track a teacher pushes to a class; kept as JSON in the chat message that records the push.
 */
public class TeacherPushStoryMsg {
    public String type;
    public String albumid;
    public String trackid;
    public String albumTitle;
    public String albumCover;
    public String trackName;
    public String url;
    /** The teacher's head image, nickname and user id. */
    public String head;
    public String name;
    public String userid;
    /** The class pushed to. */
    public String className;
    public String classImage;
    public Integer classid;

    /**
     * Every argument is positional and most are Strings, so swapping two of them still compiles.
     * Pass them in the declared field order.
     */
    public TeacherPushStoryMsg(String type, String albumid, String trackid, String albumTitle,
                               String albumCover, String trackName, String url, String head,
                               String name, String userid, String className, String classImage,
                               Integer classid) {
        this.type = type;
        this.albumid = albumid;
        this.trackid = trackid;
        this.albumTitle = albumTitle;
        this.albumCover = albumCover;
        this.trackName = trackName;
        this.url = url;
        this.head = head;
        this.name = name;
        this.userid = userid;
        this.className = className;
        this.classImage = classImage;
        this.classid = classid;
    }
}
