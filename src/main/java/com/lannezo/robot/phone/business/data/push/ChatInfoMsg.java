/*
 * Holds one chat message's text with what a receiver needs to show it: the sender's head, name and
 * id, and the target class's name, image and id. The constructor fills in all of them in one step.
 */
package com.lannezo.robot.phone.business.data.push;

/**
 * A text chat message with its sender and class; kept as JSON in the message content.
 */
public class ChatInfoMsg {
    public String text;
    /** The sender's head image, nickname and user id. */
    public String head;
    public String name;
    public String userid;
    /** The class the message goes to. */
    public String className;
    public String classImage;
    public Integer classid;

    public ChatInfoMsg(String text, String head, String name, String userid, String className,
                       String classImage, Integer classid) {
        this.text = text;
        this.head = head;
        this.name = name;
        this.userid = userid;
        this.className = className;
        this.classImage = classImage;
        this.classid = classid;
    }
}
