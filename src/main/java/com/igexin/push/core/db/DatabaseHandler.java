package com.igexin.push.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * A keeper of state in the push database: onCreate and writeAll run on a new database,
 * onUpgrade loads the state on every start.
 */
public interface DatabaseHandler {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db);

    void writeAll(SQLiteDatabase db);
}
