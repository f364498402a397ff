/*
 * A relation group member: the user id and that user's role number.
 */
package com.lannezo.robot.app.appbean.account;

/**
 * One member of a relation group: the user and his role in it.
 */
public class RelationBean {
    public Integer userid;
    public int role;
}
