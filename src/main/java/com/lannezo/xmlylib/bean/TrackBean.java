/*
 * Serializable record of one track, so it can ride in Intent extras and inside AlbumBean.tracks.
 * Gson fills it from the catalogue JSON, and setters adjust it afterwards. duration is kept as
 * text rather than a number.
 */
package com.lannezo.xmlylib.bean;

import java.io.Serializable;

/**
 * A track of an album; duration is the text shown for it.
 */
public class TrackBean implements Serializable {
    /**
     * No setter for id; only Gson fills it from the JSON.
     */
    private String id;
    private String albumID;
    private String name;
    private String playUrl;
    private String duration;
    private int pos;
    /**
     * Both flags are public fields that Gson fills or callers set directly, without accessors.
     */
    public boolean iscollected;
    public boolean isPushed;

    public String getId() {
        return id;
    }

    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    @Override
    public String toString() {
        // Leaves out albumID, duration, pos and the flags, keeping log lines short.
        return "TrackBean{id=" + id + ", name=" + name + ", playUrl=" + playUrl + "}";
    }
}
