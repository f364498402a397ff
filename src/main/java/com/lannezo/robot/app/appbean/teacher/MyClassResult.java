/*
 * Gson target for the teacher's classes. Each entry's groupid is the IM group that messages and
 * pushes use.
 */
package com.lannezo.robot.app.appbean.teacher;

import java.io.Serializable;
import java.util.List;

/**
 * The teacher's classes.
 */
public class MyClassResult {
    public List<Recommond> classlist;

    /**
     * One class; groupid is its IM group.
     */
    public static class Recommond implements Serializable {
        public Integer classid;
        public String groupid;
        public String name;
        public String image;
    }
}
