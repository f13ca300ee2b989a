package com.igexin.base.lib.task;

import android.database.sqlite.SQLiteDatabase;

import com.igexin.push.task.DatabaseTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database tasks off the caller's thread, on the database that PushManager opened.
 */
public class TaskManager {
    private static TaskManager instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private SQLiteDatabase database;

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Runs the task once. alone: on a thread of its own, not behind the tasks queued before it.
     * inTransaction: its writes are kept together or not at all.
     */
    public void submit(final DatabaseTask task, boolean alone, final boolean inTransaction) {
        task.database = database;
        Runnable run = new Runnable() {
            public void run() {
                if (inTransaction) {
                    task.database.beginTransaction();
                }
                try {
                    task.execute();
                    if (inTransaction) {
                        task.database.setTransactionSuccessful();
                    }
                } finally {
                    if (inTransaction) {
                        task.database.endTransaction();
                    }
                }
            }
        };
        if (alone) {
            new Thread(run).start();
        } else {
            queue.execute(run);
        }
    }
}
