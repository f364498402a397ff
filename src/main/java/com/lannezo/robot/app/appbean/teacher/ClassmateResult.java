/*
 * Gson target for a class's member list, read from the key userlist.
 */
package com.lannezo.robot.app.appbean.teacher;

import java.util.List;

/**
 * The members of a class.
 */
public class ClassmateResult {
    public List<Recommond> userlist;

    public static class Recommond {
        public int userid;
        public String name;
        public String image;
    }
}
