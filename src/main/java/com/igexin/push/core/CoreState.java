package com.igexin.push.core;

/**
 * Process-wide state of the push SDK, set by PushManager.initialize and by the settings load.
 */
public class CoreState {
    /** Key of row 20's encryption; the same from start to start. */
    public static String cryptKey = null;
    /** The SDK version that the push database was last written by. */
    public static String storedVersion = null;
    /** Folder of the extension files. */
    public static String extDir = null;
}
