/*
 * Gson fills this from the result of the album list and collection list calls, so the field names
 * must match the server's JSON keys.
 */
package com.lannezo.robot.app.appbean.album;

import java.util.List;

/**
 * A page of albums: the collected ones, or those of a category.
 */
public class FavAlbumList {
    public List<Recommend> albums;

    public static class Recommend {
        public String albumid;
        public String name;
        public String desc;
        public String image;
        /** Number of tracks. */
        public int sum;
        /** 0 for the server's own albums, else the story catalogue's. */
        public int type;
    }
}
