/*
 * Persists a fixed set of push configuration values, held in static AppConfig fields, to a SQLite
 * "config" table of id/value rows, and loads them back. onUpgrade reads every row in id order into
 * AppConfig. It decodes rows 1 to 19 from text and row 20 from an encrypted JSON blob, then
 * deletes stored extension files when the saved version differs from the current one. writeAll
 * stores rows 1 to 19. The schedule methods queue DatabaseTask subclasses on TaskManager, and each
 * task writes one row or a group of rows from whatever AppConfig holds when it runs. Row 20 is
 * written only by the extension task.
 */
package com.igexin.push.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.igexin.base.lib.crypto.CryptoUtil;
import com.igexin.base.lib.task.TaskManager;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ExtConfigHandler;
import com.igexin.push.core.db.DatabaseHandler;
import com.igexin.push.core.db.SettingsStore;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigStore implements DatabaseHandler {
    /**
     * Single shared instance, created lazily by getInstance; every task class receives it as owner
     * so it can reach the package-private save helpers.
     */
    private static ConfigStore instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    /**
     * Writes one text row. replace inserts the row, or replaces an existing row that conflicts
     * with it on a unique column such as id. Callers pass String.valueOf output, so a null field
     * arrives here as the text "null".
     */
    void saveStringValue(SQLiteDatabase db, int id, String s) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("value", s);
        db.replace("config", null, cv);
    }

    /**
     * Same as saveStringValue but stores raw bytes; used only for row 20, which holds the
     * encrypted extension JSON.
     */
    void saveBlobValue(SQLiteDatabase db, int id, byte[] bytes) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("value", bytes);
        db.replace("config", null, cv);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Queues a task that writes rows 1 and 2; the task reads AppConfig when it executes, so
     * whatever the fields hold at that moment is what gets stored.
     */
    public void scheduleSaveFirstPair() {
        TaskManager.getInstance().submit(new SaveFirstPairTask(this), false, true);
    }

    /**
     * Loads every stored row into the matching AppConfig field, then handles a version change.
     * Rows with ids outside 1 to 20 match no case and are ignored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db) {
        Cursor cursor = null;
        String strV = null;
        byte[] blobV = null;
        try {
            cursor = db.rawQuery("select id, value from config order by id", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    // Row 20 is stored as an encrypted blob, all other rows as text.
                    if (id == 20) {
                        blobV = cursor.getBlob(1);
                    } else {
                        strV = cursor.getString(1);
                    }
                    switch (id) {
                        case 1:
                            // The text "null" is what String.valueOf wrote for a null field, so
                            // rows 1 to 3 restore null. For example, "300" becomes Integer 300,
                            // while "abc" throws NumberFormatException, which ends the loop
                            // through the catch below.
                            AppConfig.intRow1 = strV.equals("null") ? null : Integer.valueOf(strV);
                            break;
                        case 2:
                            AppConfig.intRow2 = strV.equals("null") ? null : Integer.valueOf(strV);
                            break;
                        case 3:
                            AppConfig.longRow3 = strV.equals("null") ? null : Long.valueOf(strV);
                            break;
                        case 4:
                            // For this and every later text row, the text "null" leaves the
                            // current AppConfig value untouched instead of clearing it.
                            // Boolean.valueOf returns true only for "true" in any letter case, so
                            // text such as "1" loads as false.
                            if (!strV.equals("null")) {
                                AppConfig.flagRow4 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 5:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow5 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 6:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow6 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 7:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow7 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 8:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow8 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 9:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow9 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 10:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow10 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 11:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow11 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 12:
                            if (!strV.equals("null")) {
                                // Row 12 is the only long among the later rows; a non-numeric
                                // value throws and ends reading like any other parse failure.
                                AppConfig.longRow12 = Long.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 13:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow13 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 14:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow14 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 15:
                            if (!strV.equals("null")) {
                                AppConfig.intRow15 = strV.equals("null") ? null : Integer.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 16:
                            if (!strV.equals("null")) {
                                AppConfig.intRow16 = strV.equals("null") ? null : Integer.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 17:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow17 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 18:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow18 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 19:
                            if (!strV.equals("null")) {
                                AppConfig.flagRow19 = Boolean.valueOf(strV);
                                break;
                            } else {
                                break;
                            }
                        case 20:
                            if (blobV != null) {
                                // The blob is decrypted with CoreState.cryptKey, the same key
                                // SaveExtensionTask uses to encrypt it, and the text is parsed as
                                // a JSON object into the extension info.
                                String sV = new String(CryptoUtil.decrypt(blobV, CoreState.cryptKey));
                                if (sV != null) {
                                    AppConfig.extInfo = ExtConfigHandler.getInstance().parseExtInfo(new JSONObject(sV));
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                    }
                }
            }
            // The cursor is closed on the normal path and again in each handler, so it is released
            // however the loop ends.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any Exception, such as a parse, decryption or JSON failure, stops reading and is
            // swallowed. Rows after the failing one keep the values AppConfig already had, and the
            // version check below still runs.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            // Throwables that are not Exceptions are rethrown after closing the cursor, which
            // skips the version handling below.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // On a version change, delete the extension files listed in the stored config.
        if (!"2.2.2.0".equals(CoreState.storedVersion)) {
            // The file names come from the extension info loaded from row 20 above, which is why
            // this block must follow the read loop. With no stored extensions nothing is deleted,
            // but the version is still updated.
            if (AppConfig.extInfo != null && AppConfig.extInfo.getExtensions().size() > 0) {
                Iterator<String> it = AppConfig.extInfo.getExtensions().keySet().iterator();
                while (it.hasNext()) {
                    String plugin = AppConfig.extInfo.getExtensions().get(it.next()).getFileName();
                    // Each file is looked up under CoreState.extDir by its stored file name; a
                    // file that does not exist is skipped.
                    String pluginPath = CoreState.extDir + "/" + plugin;
                    System.out.println("delete ext path = " + pluginPath);
                    File pluginFile = new File(pluginPath);
                    if (pluginFile.exists()) {
                        pluginFile.delete();
                    }
                }
            }
            // Saving the constant version means later calls skip this block while the stored
            // version matches; the saved time is reset to 0 at the same point.
            SettingsStore.getInstance().saveVersion("2.2.2.0");
            SettingsStore.getInstance().saveTime(0);
        }
    }

    /**
     * Queues a task that writes only row 15, read from AppConfig at execution time.
     */
    public void scheduleSaveValue15() {
        TaskManager.getInstance().submit(new SaveValue15Task(this), false, true);
    }

    @Override
    public void writeAll(SQLiteDatabase db) {
        saveStringValue(db, 1, String.valueOf(AppConfig.intRow1));
        saveStringValue(db, 2, String.valueOf(AppConfig.intRow2));
        saveStringValue(db, 3, String.valueOf(AppConfig.longRow3));
        saveStringValue(db, 4, String.valueOf(AppConfig.flagRow4));
        saveStringValue(db, 5, String.valueOf(AppConfig.flagRow5));
        saveStringValue(db, 6, String.valueOf(AppConfig.flagRow6));
        saveStringValue(db, 7, String.valueOf(AppConfig.flagRow7));
        saveStringValue(db, 8, String.valueOf(AppConfig.flagRow8));
        saveStringValue(db, 9, String.valueOf(AppConfig.flagRow9));
        saveStringValue(db, 10, String.valueOf(AppConfig.flagRow10));
        saveStringValue(db, 11, String.valueOf(AppConfig.flagRow11));
        saveStringValue(db, 12, String.valueOf(AppConfig.longRow12));
        saveStringValue(db, 13, String.valueOf(AppConfig.flagRow13));
        saveStringValue(db, 14, String.valueOf(AppConfig.flagRow14));
        saveStringValue(db, 15, String.valueOf(AppConfig.intRow15));
        saveStringValue(db, 16, String.valueOf(AppConfig.intRow16));
        saveStringValue(db, 17, String.valueOf(AppConfig.flagRow17));
        saveStringValue(db, 18, String.valueOf(AppConfig.flagRow18));
        saveStringValue(db, 19, String.valueOf(AppConfig.flagRow19));
    }

    /**
     * Queues a task that writes only row 16, read from AppConfig at execution time.
     */
    public void scheduleSaveValue16() {
        TaskManager.getInstance().submit(new SaveValue16Task(this), false, true);
    }

    /**
     * Queues a task that writes only row 3, read from AppConfig at execution time.
     */
    public void scheduleSaveValue3() {
        TaskManager.getInstance().submit(new SaveValue3Task(this), false, true);
    }

    /**
     * Queues one task that writes rows 4 to 19 together.
     */
    public void scheduleSaveBooleans() {
        TaskManager.getInstance().submit(new SaveBooleansTask(this), false, true);
    }

    /**
     * Queues the task that encrypts and stores row 20. Unlike the other schedule methods, it
     * passes true, false as the two submit flags.
     */
    public void scheduleSaveExtension() {
        TaskManager.getInstance().submit(new SaveExtensionTask(this), true, false);
    }
}
