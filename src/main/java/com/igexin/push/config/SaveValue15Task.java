/*
 * Writes row 15 from AppConfig as text when run, queued by ConfigStore.scheduleSaveValue15; a
 * stored "null" leaves the field unchanged on load.
 */
package com.igexin.push.config;

import com.igexin.push.task.DatabaseTask;

class SaveValue15Task extends DatabaseTask {
    final ConfigStore owner;

    SaveValue15Task(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringValue(this.database, 15, String.valueOf(AppConfig.intRow15));
    }
}
