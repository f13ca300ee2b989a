package com.belberio.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by the game for as long as it runs: tells AlarmReceiver of the game's start when it is
 * created (alarm_extra 1) and of its exit when it is destroyed (alarm_extra 2).
 */
public class LocalService extends Service {
	
	private final IBinder mBinder = new Binder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		sendAlarm(1);
	}
	
	@Override
	public void onDestroy() {
		sendAlarm(2);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private void sendAlarm(int type) {
		sendBroadcast(new Intent("com.belberio.plugin.AlarmReceiver").putExtra("alarm_extra", type));
	}
}
