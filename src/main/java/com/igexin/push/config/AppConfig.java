/*
 * Static fields, one for each row id of the config table, hold the SDK's settings for the whole
 * process. They start at null, false or 0 until a load or a caller sets them.
 */
package com.igexin.push.config;

import com.igexin.push.core.action.ExtConfigHandler;

/**
 * The SDK's settings that ConfigStore keeps in the "config" table, each field named by its row.
 */
public class AppConfig {
    /**
     * The boxed rows can hold null. For rows 1 to 3, a save writes null as the text "null" and a
     * load reads it back as null.
     */
    public static Integer intRow1 = null;
    public static Integer intRow2 = null;
    public static Long longRow3 = null;
    public static boolean flagRow4 = false;
    public static boolean flagRow5 = false;
    public static boolean flagRow6 = false;
    public static boolean flagRow7 = false;
    public static boolean flagRow8 = false;
    public static boolean flagRow9 = false;
    public static boolean flagRow10 = false;
    public static boolean flagRow11 = false;
    public static long longRow12 = 0;
    public static boolean flagRow13 = false;
    public static boolean flagRow14 = false;
    public static Integer intRow15 = null;
    public static Integer intRow16 = null;
    public static boolean flagRow17 = false;
    public static boolean flagRow18 = false;
    public static boolean flagRow19 = false;
    /** Row 20, stored encrypted. */
    public static ExtConfigHandler.ExtInfo extInfo = null;
}
