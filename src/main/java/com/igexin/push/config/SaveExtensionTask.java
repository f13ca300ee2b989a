/*
 * Serializes the extension info to JSON, encrypts it with CoreState.cryptKey and stores it as the
 * blob in row 20, which onUpgrade decrypts with the same key.
 */
package com.igexin.push.config;

import com.igexin.base.lib.crypto.CryptoUtil;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ExtConfigHandler;
import com.igexin.push.task.DatabaseTask;

class SaveExtensionTask extends DatabaseTask {
    final ConfigStore owner;

    SaveExtensionTask(ConfigStore configStore) {
        this.owner = configStore;
    }

    @Override
    public void execute() {
        // With no extension info, row 20 is left as it was.
        if (AppConfig.extInfo != null) {
            this.owner.saveBlobValue(this.database, 20, CryptoUtil.encrypt(ExtConfigHandler.getInstance().extInfoToJson(AppConfig.extInfo).getBytes(), CoreState.cryptKey));
        }
    }
}
