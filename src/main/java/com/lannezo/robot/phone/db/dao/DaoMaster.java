/*
 * Defines the single SQLite table MSG_BEAN and creates or drops it on a given database. As an
 * AbstractDaoMaster, it also hands out DaoSessions on the database it was built with.
 */
package com.lannezo.robot.phone.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * The schema of the local database and the maker of sessions on it. The one table holds the chat
 * messages, each under its group.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
    }

    public static void createAllTables(SQLiteDatabase db) {
        // IF NOT EXISTS makes this harmless on a database that already has the table; SQLite
        // assigns _id.
        db.execSQL("CREATE TABLE IF NOT EXISTS MSG_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " TYPE TEXT, FROM_ID TEXT, GROUP_ID TEXT, CONTENT TEXT, LOCAL_URL TEXT, USER_INFO TEXT,"
                + " CLASS_INFO TEXT, TIME INTEGER, READ INTEGER, SENT_OUT INTEGER, TOP_ONE INTEGER)");
    }

    public static void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS MSG_BEAN");
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // The identity scope type is ignored, so both overloads make the same session.
        return new DaoSession(db);
    }
}
