/*
 * Wraps the track list passed to AlbumCallback.getOK; the list is kept as given, not copied, and
 * may be null.
 */
package com.lannezo.xmlylib.bean;

import java.util.List;

/**
 * A page of catalogue tracks.
 */
public class MyTrackList {
    private List<TrackBean> tracks;

    public MyTrackList(List<TrackBean> tracks) {
        this.tracks = tracks;
    }

    public List<TrackBean> getTracks() {
        return tracks;
    }
}
