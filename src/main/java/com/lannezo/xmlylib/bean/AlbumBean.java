/*
 * Serializable data holder for one album, filled by Gson or by setters. It can therefore travel in
 * an Intent extra or Bundle, as long as tracks is a serializable List such as ArrayList. provider
 * records where the album came from, and isXmlyProvider is the only way to read it.
 */
package com.lannezo.xmlylib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An album, from the server (provider 0) or from the story catalogue (provider 1, Ximalaya).
 */
public class AlbumBean implements Serializable {
    private String albumID;
    private String albumTitle;
    private String albumDesc;
    private String icon;
    private int totalSum;
    /**
     * isXmlyProvider is true only for 1, so 0 and any unexpected value read as a server album.
     */
    private int provider;
    private int position;
    private boolean isDoolBaCur;
    /** Set when a search hit is a single track wrapped in an album. */
    public List<TrackBean> tracks;

    /**
     * The ID is kept as text for both providers.
     */
    public String getAlbumID() {
        return albumID;
    }

    public void setAlbumID(String albumID) {
        this.albumID = albumID;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumDesc() {
        return albumDesc;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    /**
     * The test compares against 1, the catalogue provider.
     */
    public boolean isXmlyProvider() {
        return provider == 1;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsDoolBaCur(boolean isDoolBaCur) {
        this.isDoolBaCur = isDoolBaCur;
    }
}
