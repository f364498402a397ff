/*
 * Gson fills this from a server search. The fields that apply depend on the tab searched; the rest
 * stay null or 0.
 */
package com.lannezo.robot.app.appbean.album;

import java.util.List;

/**
 * Server search hits: albums (albumid, name, desc, image, sum) or tracks (name, url, duration).
 */
public class SearchStoryReault {
    public List<Recommend> storys;

    public static class Recommend {
        public String albumid;
        public String name;
        public String desc;
        public String image;
        public int sum;
        public String url;
        public String duration;
    }
}
