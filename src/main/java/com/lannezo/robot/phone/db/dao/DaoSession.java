/*
 * A greenDAO session bound to one SQLiteDatabase, made by DaoMaster.newSession.
 */
package com.lannezo.robot.phone.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;

/**
 * A session on the local database; DBOperation reaches the message table through it.
 */
public class DaoSession extends AbstractDaoSession {
    public DaoSession(SQLiteDatabase db) {
        super(db);
    }
}
