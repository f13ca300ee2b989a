package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.igexin.base.lib.task.TaskManager;
import com.igexin.push.config.ConfigStore;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.db.DatabaseHandler;
import com.igexin.push.core.db.SettingsStore;

import java.io.File;
import java.util.UUID;

/**
 * Starts the push SDK's local side: its key, its extension folder and its database. No push
 * server is contacted.
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        File extDir = new File(context.getFilesDir(), "ext");
        extDir.mkdirs();
        CoreState.extDir = extDir.getAbsolutePath();

        // The key is made once and kept, so that what it encrypted can be read on a later start.
        SharedPreferences prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        CoreState.cryptKey = prefs.getString("cryptKey", null);
        if (CoreState.cryptKey == null) {
            CoreState.cryptKey = UUID.randomUUID().toString();
            prefs.edit().putString("cryptKey", CoreState.cryptKey).commit();
        }

        // SettingsStore loads first, so the stored version is known before ConfigStore compares it.
        final DatabaseHandler[] handlers = { SettingsStore.getInstance(), ConfigStore.getInstance() };
        SQLiteDatabase db = new SQLiteOpenHelper(context, "push.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table config (id integer primary key, value)");
                db.execSQL("create table settings (id integer primary key, value)");
                for (DatabaseHandler handler : handlers) {
                    handler.onCreate(db);
                    handler.writeAll(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (DatabaseHandler handler : handlers) {
            handler.onUpgrade(db);
        }
        TaskManager.getInstance().setDatabase(db);
    }
}
