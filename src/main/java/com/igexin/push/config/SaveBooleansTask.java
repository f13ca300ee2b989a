/*
 * Writes the current AppConfig values for a block of rows to the config table as one queued
 * DatabaseTask, scheduled by ConfigStore.scheduleSaveBooleans; the values are read when execute
 * runs, not when the task is created.
 */
package com.igexin.push.config;

import com.igexin.push.task.DatabaseTask;

/**
 * Rewrites rows 4 to 19 in one task, in the same order as writeAll. This includes the long row 12
 * and the int rows 15 and 16 as well as the flags.
 */
class SaveBooleansTask extends DatabaseTask {
    /**
     * The store whose saveStringValue helper performs each write; the database handle comes from
     * DatabaseTask.
     */
    final ConfigStore owner;

    SaveBooleansTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    /**
     * Each value goes through String.valueOf, so a null boxed field is stored as the text "null",
     * which onUpgrade treats as no change for every row written here.
     */
    @Override
    public void execute() {
        this.owner.saveStringValue(this.database, 4, String.valueOf(AppConfig.flagRow4));
        this.owner.saveStringValue(this.database, 5, String.valueOf(AppConfig.flagRow5));
        this.owner.saveStringValue(this.database, 6, String.valueOf(AppConfig.flagRow6));
        this.owner.saveStringValue(this.database, 7, String.valueOf(AppConfig.flagRow7));
        this.owner.saveStringValue(this.database, 8, String.valueOf(AppConfig.flagRow8));
        this.owner.saveStringValue(this.database, 9, String.valueOf(AppConfig.flagRow9));
        this.owner.saveStringValue(this.database, 10, String.valueOf(AppConfig.flagRow10));
        this.owner.saveStringValue(this.database, 11, String.valueOf(AppConfig.flagRow11));
        this.owner.saveStringValue(this.database, 12, String.valueOf(AppConfig.longRow12));
        this.owner.saveStringValue(this.database, 13, String.valueOf(AppConfig.flagRow13));
        this.owner.saveStringValue(this.database, 14, String.valueOf(AppConfig.flagRow14));
        this.owner.saveStringValue(this.database, 15, String.valueOf(AppConfig.intRow15));
        this.owner.saveStringValue(this.database, 16, String.valueOf(AppConfig.intRow16));
        this.owner.saveStringValue(this.database, 17, String.valueOf(AppConfig.flagRow17));
        this.owner.saveStringValue(this.database, 18, String.valueOf(AppConfig.flagRow18));
        this.owner.saveStringValue(this.database, 19, String.valueOf(AppConfig.flagRow19));
    }
}
