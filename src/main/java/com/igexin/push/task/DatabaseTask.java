package com.igexin.push.task;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work on the push database that TaskManager runs once; it sets database before execute.
 */
public abstract class DatabaseTask {
    public SQLiteDatabase database;

    public abstract void execute();
}
