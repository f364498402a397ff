/*
 * Opens the app's SQLite file lannezo.db through an SQLiteOpenHelper whose tables and version come
 * from DaoMaster.
 */
package com.lannezo.robot.phone.business.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannezo.robot.phone.db.dao.DaoMaster;

/**
 * The app's local database file.
 */
public class LocalDatabase {

    /**
     * Opens the database, creating the tables of DaoMaster's schema; a new schema version starts
     * them empty.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
            // The version is DaoMaster.SCHEMA_VERSION, so raising it there triggers onUpgrade on
            // the next open.
            super(context, "lannezo.db", factory, DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DaoMaster.createAllTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops before recreating; createAllTables alone would keep the old table, since it
            // uses IF NOT EXISTS.
            DaoMaster.dropAllTables(db);
            onCreate(db);
        }
    }
}
