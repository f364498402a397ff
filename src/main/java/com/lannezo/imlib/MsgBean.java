/*
 * A chat message as the app keeps it in memory and in the local store, with its kind held as the
 * enum constant's name. The two short constructors build the user's own outgoing messages, stamped
 * with the current time and already read. The full constructor rebuilds a stored row. The is…Type
 * helpers all go through getType, so each one parses the stored name again.
 */
package com.lannezo.imlib;

/**
 * One chat message: from a user id to a group id. Text content is the ChatInfoMsg JSON, voice
 * content the length in ms with the file at local_url, a notice's content its words.
 */
public class MsgBean {

    /**
     * DBOperation stores these constants by name and getType parses them back with valueOf, so
     * renaming or removing one makes stored rows of that kind throw on read.
     */
    public enum Type {
        /** Text in a class group. */
        ClassWithOther,
        /** A story pushed to the class. */
        ClassStory,
        /** A notice to the class group, e.g. that its info changed. */
        Invitation,
        Voice,
        TransferOwner,
        /** One-to-one messages. */
        ChatWithOther,
        ChatOtherCartoon
    }

    /** Row id in the local store; null until stored. */
    private Long id;
    /**
     * Holds Type.name(), not the enum itself, so the value can go straight into the store's TYPE
     * column.
     */
    private String type;
    private String from;
    public String groupid;
    private String content;
    private String local_url;
    private String userInfo;
    private String classInfo;
    private String chatWithSomeBody;
    private long time;
    private boolean read;
    private boolean sentOut;
    private boolean usedToBeTopOne;

    /**
     * The to argument is stored in groupid, which getTo returns. chatWithSomeBody and classInfo
     * are not set here and stay null.
     */
    public MsgBean(Long id, String type, String from, String to, String content, String localUrl,
                   String userInfo, long time, boolean read, boolean sentOut, boolean usedToBeTopOne) {
        this.id = id;
        this.type = type;
        this.from = from;
        this.groupid = to;
        this.content = content;
        this.local_url = localUrl;
        this.userInfo = userInfo;
        this.time = time;
        this.read = read;
        this.sentOut = sentOut;
        this.usedToBeTopOne = usedToBeTopOne;
    }

    /** An own message, made now; sentOut false shows the resend mark. */
    public MsgBean(Type type, Integer from, String content, String to, boolean sentOut) {
        // The id is null so the store assigns one, read is true, and usedToBeTopOne is false. A
        // null from becomes the text "null" through String.valueOf.
        this(null, type.name(), String.valueOf(from), to, content, null, null,
                System.currentTimeMillis(), true, sentOut, false);
    }

    /** An own voice message of duration ms recorded at path. */
    public MsgBean(Integer from, String path, int duration, String to, boolean sentOut) {
        // Content becomes the duration as decimal text, for example 3200 becomes "3200", and
        // local_url is the recording path.
        this(null, Type.Voice.name(), String.valueOf(from), to, String.valueOf(duration), path, null,
                System.currentTimeMillis(), true, sentOut, false);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Throws IllegalArgumentException when type is not a constant's name, and NullPointerException
     * when it is null.
     */
    public Type getType() {
        return Type.valueOf(type);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return groupid;
    }

    public String getContent() {
        return content;
    }

    public String getLocal_url() {
        return local_url;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(String classInfo) {
        this.classInfo = classInfo;
    }

    public void setChatWithSomeBody(String chatWithSomeBody) {
        this.chatWithSomeBody = chatWithSomeBody;
    }

    public long getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSentOut() {
        return sentOut;
    }

    public void setSentOut(boolean sentOut) {
        this.sentOut = sentOut;
    }

    /** Set on the first row shown before older history is put above it: it keeps its time header. */
    public boolean isUsedToBeTopOne() {
        return usedToBeTopOne;
    }

    public void setUsedToBeTopOne(boolean usedToBeTopOne) {
        this.usedToBeTopOne = usedToBeTopOne;
    }

    public boolean isAudioType() {
        return getType() == Type.Voice;
    }

    public boolean isInvitationType() {
        return getType() == Type.Invitation;
    }

    public boolean isTransferOwnerType() {
        return getType() == Type.TransferOwner;
    }

    public boolean isChatOtherMsgType() {
        return getType() == Type.ChatWithOther;
    }

    public boolean isChatOtherCartoonMsgType() {
        return getType() == Type.ChatOtherCartoon;
    }

    /** A message to a class group. */
    public boolean isIMMsg() {
        // True for every kind except the two one-to-one kinds, so Voice, Invitation,
        // TransferOwner, ClassStory and ClassWithOther all count.
        return !isChatOtherMsgType() && !isChatOtherCartoonMsgType();
    }
}
