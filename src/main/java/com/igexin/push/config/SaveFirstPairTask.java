/*
 * Writes rows 1 and 2 from AppConfig as text when run, queued by
 * ConfigStore.scheduleSaveFirstPair; a null value is stored as "null" and loads back as null.
 */
package com.igexin.push.config;

import com.igexin.push.task.DatabaseTask;

class SaveFirstPairTask extends DatabaseTask {
    final ConfigStore owner;

    SaveFirstPairTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        this.owner.saveStringValue(this.database, 1, String.valueOf(AppConfig.intRow1));
        this.owner.saveStringValue(this.database, 2, String.valueOf(AppConfig.intRow2));
    }
}
