/*
 * SQLite store of chat messages, one row per message with its group id. Rows are written with
 * replace, keyed by the message's id. The database is taken from the DaoSession on each call.
 * Pages are read newest first by row id, then reversed so a page lists oldest first.
 */
package com.lannezo.robot.app.biz;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannezo.imlib.MsgBean;
import com.lannezo.robot.phone.facade.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local message store: every message under its group, read back a page at a time from the
 * newest.
 */
public class DBOperation {
    /**
     * The column names used below must match this table's schema.
     */
    private static final String TABLE = "MSG_BEAN";
    private static DBOperation instance;

    public static synchronized DBOperation use() {
        if (instance == null) {
            instance = new DBOperation();
        }
        return instance;
    }

    /**
     * Not cached, so the current session's database is always used.
     */
    private SQLiteDatabase db() {
        return ServiceLocator.getDaoSession().getDatabase();
    }

    /**
     * Stores msg under groupId and gives it its row id; a message stored before is written over.
     */
    public void importClassMsg(MsgBean msg, String groupId) {
        ContentValues values = new ContentValues();
        // Only a positive id is written, which overwrites that row. A null or 0 id lets SQLite
        // assign the next rowid, so a new message is added.
        if (msg.getId() != null && msg.getId() > 0) {
            values.put("_id", msg.getId());
        }
        values.put("TYPE", msg.getType().name());
        values.put("FROM_ID", msg.getFrom());
        values.put("GROUP_ID", groupId);
        values.put("CONTENT", msg.getContent());
        values.put("LOCAL_URL", msg.getLocal_url());
        values.put("USER_INFO", msg.getUserInfo());
        values.put("CLASS_INFO", msg.getClassInfo());
        values.put("TIME", msg.getTime());
        values.put("READ", msg.isRead());
        values.put("SENT_OUT", msg.isSentOut());
        values.put("TOP_ONE", msg.isUsedToBeTopOne());
        // replace returns the new rowid, or -1 on error. That value is written back into msg
        // either way.
        msg.setId(db().replace(TABLE, null, values));
    }

    /**
     * Only swaps the argument order for importClassMsg.
     */
    public void importSingleMsg(String groupId, MsgBean msg) {
        importClassMsg(msg, groupId);
    }

    /** Stores the group's messages, writing over those stored before (their flags may have changed). */
    public void importAllMsg(String groupId, List<MsgBean> msgs) {
        // One transaction, so a failing message rolls back the whole batch, and the many writes
        // commit together.
        db().beginTransaction();
        try {
            for (MsgBean msg : msgs) {
                importClassMsg(msg, groupId);
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Up to count of the group's messages, oldest first, skipping the offset newest ones: offset 0
     * gives the newest page, the number already shown gives the page before them.
     */
    public List<MsgBean> loadMoreGroupMsg(String groupId, int offset, int count) {
        List<MsgBean> msgs = new ArrayList<>();
        // Row ids order the messages, not TIME. The limit text "offset,count" with offset 20 and
        // count 20 gives the 21st to 40th newest rows.
        Cursor c = db().query(TABLE, null, "GROUP_ID = ?", new String[]{groupId}, null, null,
                "_id DESC", offset + "," + count);
        try {
            while (c.moveToNext()) {
                MsgBean msg = new MsgBean(c.getLong(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("TYPE")),
                        c.getString(c.getColumnIndex("FROM_ID")), groupId, c.getString(c.getColumnIndex("CONTENT")),
                        c.getString(c.getColumnIndex("LOCAL_URL")), c.getString(c.getColumnIndex("USER_INFO")),
                        c.getLong(c.getColumnIndex("TIME")), c.getInt(c.getColumnIndex("READ")) != 0,
                        c.getInt(c.getColumnIndex("SENT_OUT")) != 0, c.getInt(c.getColumnIndex("TOP_ONE")) != 0);
                // Class info is not a constructor argument, so it is set afterwards.
                // chatWithSomeBody is not stored and comes back null.
                msg.setClassInfo(c.getString(c.getColumnIndex("CLASS_INFO")));
                msgs.add(msg);
            }
        } finally {
            c.close();
        }
        // Turns the newest-first query into oldest-first order for display.
        Collections.reverse(msgs);
        return msgs;
    }

    public void delGroupMsgByID(String groupId) {
        // Removes every stored message of the group.
        db().delete(TABLE, "GROUP_ID = ?", new String[]{groupId});
    }
}
