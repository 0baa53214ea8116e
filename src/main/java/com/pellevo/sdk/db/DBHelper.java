/*
 * Opens the SQLite file pellevo_sdk.db at schema version 1 and creates its one table, user, the
 * first time the database is opened.
 */
package com.pellevo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "pellevo_sdk.db";

    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // IF NOT EXISTS makes a repeat run harmless; the id column is filled by SQLite and is not
        // carried by the User bean.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, password TEXT, "
            + "lastLoginTime INTEGER, status INTEGER, visitor INTEGER)");
    }

    /**
     * Left empty, so raising DATABASE_VERSION alone changes nothing in an existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
