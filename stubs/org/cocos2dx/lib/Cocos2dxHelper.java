/*
 * Stand-in for the cocos2d-x engine's helper: no engine or music player runs here, so each call
 * only logs what it is told.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";

    public static void notifyNetworkType(int type) {
        Log.d(TAG, "notifyNetworkType " + type);
    }

    public static void pauseBackgroundMusic() {
        Log.d(TAG, "pauseBackgroundMusic");
    }

    public static void resumeBackgroundMusic() {
        Log.d(TAG, "resumeBackgroundMusic");
    }
}
