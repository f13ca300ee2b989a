/*
 * Writes row 3 from AppConfig as text when run, queued by ConfigStore.scheduleSaveValue3; a stored
 * "null" loads back as null.
 */
package com.igexin.push.config;

import com.igexin.push.task.DatabaseTask;

class SaveValue3Task extends DatabaseTask {
    final ConfigStore owner;

    SaveValue3Task(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringValue(this.database, 3, String.valueOf(AppConfig.longRow3));
    }
}
