/*
 * Keeps two rows of the settings table: row 1 mirrors CoreState.storedVersion and row 2 a time
 * held in this object. onUpgrade reads both back on each start and keeps the database. saveVersion
 * and saveTime then write through it at once, and writeAll copies the in-memory values into a new
 * database.
 */
package com.igexin.push.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.core.CoreState;

/**
 * Keeps the SDK's version (row 1) and a time (row 2) in the "settings" table of the push
 * database.
 */
public class SettingsStore implements DatabaseHandler {
    private static SettingsStore instance;

    /** The push database, as handed to onCreate or onUpgrade. */
    private SQLiteDatabase database;
    /**
     * Zero until onUpgrade reads row 2 or saveTime sets it, so a new database gets "0" in row 2.
     */
    private long time = 0;

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Loads the stored version into CoreState.storedVersion, and the time.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        database = db;
        // Cleared first, so that an empty table leaves no version from an earlier load.
        CoreState.storedVersion = null;
        Cursor cursor = db.rawQuery("select id, value from settings", null);
        try {
            while (cursor.moveToNext()) {
                // Row 1 is the version. Any other id is read as the time, so a row with a third id
                // would overwrite it.
                if (cursor.getInt(0) == 1) {
                    CoreState.storedVersion = cursor.getString(1);
                } else {
                    time = cursor.getLong(1);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void writeAll(SQLiteDatabase db) {
        save(db, 1, CoreState.storedVersion);
        save(db, 2, String.valueOf(time));
    }

    public void saveVersion(String version) {
        CoreState.storedVersion = version;
        // Writes on the caller's thread. database is null until onCreate or onUpgrade has run, so
        // calling this earlier throws NullPointerException.
        save(database, 1, version);
    }

    public void saveTime(long time) {
        this.time = time;
        save(database, 2, String.valueOf(time));
    }

    private void save(SQLiteDatabase db, int id, String value) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("value", value);
        // replace inserts or overwrites by the primary key id, so each id keeps exactly one row.
        db.replace("settings", null, cv);
    }
}
