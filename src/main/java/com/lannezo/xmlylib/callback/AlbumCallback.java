/*
 * Each XmlyApi answer reaches one of these two methods. search delivers a MyAlbumList, and
 * getTracks a MyTrackList.
 */
package com.lannezo.xmlylib.callback;

/**
 * Result of a story-catalogue request: getOK with a MyAlbumList or MyTrackList, or getFail.
 */
public interface AlbumCallback {

    /**
     * The argument is Object, so callers cast by the request they made.
     */
    void getOK(Object result);

    void getFail(int code, String message);
}
