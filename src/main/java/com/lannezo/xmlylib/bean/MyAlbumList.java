/*
 * Wraps the album list passed to AlbumCallback.getOK; the list is kept as given, not copied, and
 * may be null.
 */
package com.lannezo.xmlylib.bean;

import java.util.List;

/**
 * A page of catalogue albums.
 */
public class MyAlbumList {
    private List<AlbumBean> albums;

    public MyAlbumList(List<AlbumBean> albums) {
        this.albums = albums;
    }

    public List<AlbumBean> getAlbums() {
        return albums;
    }
}
