/*
 * Hosts the game as a Cocos2d-x activity and ties outside services into its lifecycle. The native
 * libraries load once, when the class loads. onCreate sets up speech, binds LocalService and hands
 * this activity to Sdk before the base activity is created, then starts the push manager. Each
 * lifecycle callback is forwarded to Sdk, and onDestroy releases the binding, the speech helper
 * and Sdk in that order.
 */
package com.belberio.dragon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.iflytek.cloud.SpeechUtility;
import com.igexin.sdk.PushManager;
import com.belberio.plugin.LocalService;
import com.belberio.plugin.Sdk;
import com.belberio.plugin.SpeechHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Dragon extends Cocos2dxActivity {
    
    /// service handler
    private static ServiceConnection m_serviceConnection = null;
    
    static {
        System.loadLibrary("game");
        Sdk.loadLibrary();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        
        // Registers the speech service under the app id before SpeechHelper is built against this
        // activity.
        SpeechUtility.createUtility(getApplicationContext(), "appid=54781d90");
        new SpeechHelper(this);
        
        Intent service = new Intent(this, LocalService.class);
        // Both callbacks are empty, so the binding does nothing but keep LocalService running
        // while it is bound; BIND_AUTO_CREATE starts the service on demand.
        m_serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                    IBinder service) {
            };

            public void onServiceDisconnected(ComponentName className) {
            };
        };
        bindService(service, m_serviceConnection, Context.BIND_AUTO_CREATE);
        // Sdk keeps this activity for its later UI-thread calls and for exitGame, so this has to
        // run before any of those; the result is stored in isSdkInited.
        isSdkInited = Sdk.initSdk(this);
        
        super.onCreate(savedInstanceState);
        
        // 个推管理器
        // 注册推送服务
        PushManager.getInstance().initialize(getApplicationContext());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Sdk.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Sdk.onPause();
    }
    
    @Override
    protected void onStart(){
        Sdk.onStart();
        super.onStart();
    }
    @Override
    protected void onStop(){
        Sdk.onStop();
        super.onStop();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        
        // The connection is static, and it is set to null after unbinding so that a later
        // onDestroy does not unbind it twice.
        if (m_serviceConnection != null){
            unbindService(m_serviceConnection);
            m_serviceConnection = null;
        }
        
        SpeechHelper.doDestroy();
        
        Sdk.onDestroy();
        
    	super.onDestroy();
    }
    
    /**
     * Back asks Sdk to exit the game and reports the key as handled; every other key returns false
     * without reaching the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean bResult = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            Sdk.exitGame();
            bResult = true;

        default:
            break;
        }
        
        return bResult;
    }


}
