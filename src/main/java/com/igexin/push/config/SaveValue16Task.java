/*
 * Writes row 16 from AppConfig as text when run, queued by ConfigStore.scheduleSaveValue16; a
 * stored "null" leaves the field unchanged on load.
 */
package com.igexin.push.config;

import com.igexin.push.task.DatabaseTask;

class SaveValue16Task extends DatabaseTask {
    final ConfigStore owner;

    SaveValue16Task(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringValue(this.database, 16, String.valueOf(AppConfig.intRow16));
    }
}
