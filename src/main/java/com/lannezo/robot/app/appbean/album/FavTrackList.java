/*
 * Gson fills this from the collected-tracks and album-tracks results, with the tracks under the
 * key storys.
 */
package com.lannezo.robot.app.appbean.album;

import com.lannezo.xmlylib.bean.TrackBean;

import java.util.List;

/**
 * A page of collected tracks of one album, with the album's image.
 */
public class FavTrackList {
    public String image;
    public List<TrackBean> storys;
}
