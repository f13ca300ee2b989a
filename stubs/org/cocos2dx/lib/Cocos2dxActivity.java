/*
 * Stand-in for the cocos2d-x engine's activity: the engine's native library and the game's Lua
 * scripts are not here. It keeps only what the game's code calls and logs what it is told.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity sContext = null;

    /** Set by the game from its Sdk's start-up. */
    protected boolean isSdkInited = false;

    /** The single thread that stands for the engine's GL thread. */
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

    public static Cocos2dxActivity getInstance() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Log.d(TAG, "onCreate isSdkInited=" + isSdkInited);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sContext = null;
        mGLThread.shutdown();
        Log.d(TAG, "onDestroy");
    }

    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
        finish();
    }
}
