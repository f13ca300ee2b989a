/*
 * Checks ConfigStore against the push database that Dragon's start opens. Each setting's save must
 * reach its row in the config table, and a load must restore the fields. A stored version older
 * than the SDK's must remove the listed extension files at the next start only. Row 20 must be
 * written encrypted and read back on a later start. Saves run off the test thread, so the test
 * polls the database for each expected value through a connection of its own.
 */
package com.igexin.push.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belberio.dragon.Dragon;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ExtConfigHandler;
import com.igexin.push.core.db.SettingsStore;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push SDK's config store, on the database that Dragon's start opens through PushManager. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private final ConfigStore store = ConfigStore.getInstance();
    private SQLiteDatabase db;

    @Before
    public void startDragon() {
        Robolectric.buildActivity(Dragon.class).setup();
        // Opens its own connection to the file Dragon's start created. Flags 0 open it read-write.
        db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("push.db").getPath(), null, 0);
    }

    @After
    public void close() {
        db.close();
    }

    private String row(String table, int id) {
        // The id is bound as a parameter, and null is returned when no row has that id.
        Cursor cursor = db.rawQuery("select value from " + table + " where id = ?", new String[] { String.valueOf(id) });
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Waits for the save that runs off this thread. */
    private void awaitRow(int id, String value) throws InterruptedException {
        // Up to 500 polls 10 ms apart, about five seconds, before the final assertion reports the
        // last value read.
        for (int i = 0; i < 500 && !value.equals(row("config", id)); i++) {
            Thread.sleep(10);
        }
        assertEquals("row " + id, value, row("config", id));
    }

    /**
     * Row 20 holds a blob. It is returned as soon as the row exists, whatever its content.
     */
    private byte[] awaitRow20() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Cursor cursor = db.rawQuery("select value from config where id = 20", null);
            try {
                if (cursor.moveToNext()) {
                    return cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("row 20 is not saved");
    }

    private static void setExtensions(String json) throws Exception {
        // The JSON is parsed into the ExtInfo that row 20 is saved from.
        AppConfig.extInfo = ExtConfigHandler.getInstance().parseExtInfo(new JSONObject(json));
    }

    @Test
    public void savesAndLoadsEveryRow() throws Exception {
        // Each of rows 1 to 19 exists right after the first start.
        for (int id = 1; id <= 19; id++) {
            assertNotNull("row " + id, row("config", id));
        }
        // After the start, the settings table holds the current version and time 0.
        assertEquals("2.2.2.0", row("settings", 1));
        assertEquals("0", row("settings", 2));

        AppConfig.intRow1 = 11;
        AppConfig.intRow2 = null;
        AppConfig.longRow3 = 33L;
        AppConfig.flagRow4 = true;
        AppConfig.flagRow5 = true;
        AppConfig.longRow12 = 1212;
        AppConfig.intRow15 = 15;
        AppConfig.intRow16 = 16;
        AppConfig.flagRow19 = true;
        // The batch is expected to write rows 4, 12, 16 and 19. Rows 12 and 16 are not flags, so
        // it covers more than booleans.
        store.scheduleSaveBooleans();
        awaitRow(4, "true");
        awaitRow(12, "1212");
        awaitRow(16, "16");
        awaitRow(19, "true");
        // The first pair is rows 1 and 2, and the null intRow2 is stored as the text "null".
        store.scheduleSaveFirstPair();
        awaitRow(1, "11");
        awaitRow(2, "null");
        store.scheduleSaveValue3();
        awaitRow(3, "33");
        // Rows 15 and 16 each have their own save. Row 16's save writes 160 over the 16 the batch
        // wrote.
        AppConfig.intRow15 = 150;
        store.scheduleSaveValue15();
        awaitRow(15, "150");
        AppConfig.intRow16 = 160;
        store.scheduleSaveValue16();
        awaitRow(16, "160");

        // A stored "null" clears rows 1 to 3 but leaves a flag as it is.
        db.execSQL("update config set value = 'null' where id = 5");
        // The fields are set away from the stored values, so the load below visibly restores each
        // one.
        AppConfig.intRow1 = 0;
        AppConfig.intRow2 = 2;
        AppConfig.longRow3 = null;
        AppConfig.flagRow4 = false;
        AppConfig.longRow12 = 0;
        AppConfig.intRow15 = null;
        AppConfig.intRow16 = null;
        AppConfig.flagRow19 = false;
        // Traced: row 1 gives 11, row 2's "null" gives null and row 3 gives 33. Row 5's "null"
        // leaves flagRow5 at the true set earlier.
        store.onUpgrade(db);
        assertEquals(Integer.valueOf(11), AppConfig.intRow1);
        assertNull(AppConfig.intRow2);
        assertEquals(Long.valueOf(33), AppConfig.longRow3);
        assertTrue(AppConfig.flagRow4);
        assertTrue(AppConfig.flagRow5);
        assertEquals(1212, AppConfig.longRow12);
        assertEquals(Integer.valueOf(150), AppConfig.intRow15);
        assertEquals(Integer.valueOf(160), AppConfig.intRow16);
        assertTrue(AppConfig.flagRow19);
    }

    @Test
    public void versionChangeDeletesTheListedExtensionsOnce() throws Exception {
        // a.jar is a real file under the extension folder. missing.jar is listed but never
        // created.
        File extension = new File(CoreState.extDir, "a.jar");
        assertTrue(extension.createNewFile());
        setExtensions("{\"1\":{\"fileName\":\"a.jar\"},\"2\":{\"fileName\":\"missing.jar\"}}");
        store.scheduleSaveExtension();
        awaitRow20();

        // An older stored version and a nonzero time make the next start see a version change.
        SettingsStore.getInstance().saveVersion("2.2.1.0");
        SettingsStore.getInstance().saveTime(99);
        Robolectric.buildActivity(Dragon.class).setup();
        assertFalse(extension.exists());
        assertEquals("2.2.2.0", row("settings", 1));
        assertEquals("0", row("settings", 2));

        assertTrue(extension.createNewFile());
        // The version is now current, so a second start deletes nothing.
        Robolectric.buildActivity(Dragon.class).setup();
        assertTrue(extension.exists());
    }

    @Test
    public void keepsTheExtensionConfigEncryptedFromStartToStart() throws Exception {
        setExtensions("{\"7\":{\"fileName\":\"seven.jar\"}}");
        store.scheduleSaveExtension();
        // The blob must not contain the file name as plain bytes. ISO-8859-1 maps each byte to one
        // char, so any bytes convert without loss.
        assertFalse(new String(awaitRow20(), "ISO-8859-1").contains("seven.jar"));

        // With no extension config, nothing is written over row 20.
        AppConfig.extInfo = null;
        // Runs the save task directly on this thread with extInfo null. The encrypted row must
        // survive, as the reload below shows.
        SaveExtensionTask task = new SaveExtensionTask(store);
        task.database = db;
        task.execute();

        // A new start decrypts row 20 with the key kept in preferences, so the same extension
        // comes back.
        Robolectric.buildActivity(Dragon.class).setup();
        assertEquals("seven.jar", AppConfig.extInfo.getExtensions().get("7").getFileName());
    }
}
