/*
 * Schedules and shows local reminder notifications while the game is not running, and reports
 * network changes to the engine. AlarmReceiver reacts to three broadcast kinds, read from
 * alarm_extra: game start cancels pending alarms, game exit schedules one alarm per alarmMap
 * entry, and a fired alarm posts a notification unless the game is marked running. Daily alarms
 * are set again each time they fire, because showNotification calls startAlarm. alarmMap and
 * isGameRunning are static, so every receiver instance in the process shares them.
 * ConnectionReceiver passes the active network type, or -1, to Cocos2dxHelper.
 */
package com.belberio.plugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belberio.dragon.Dragon;
import com.belberio.dragon.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Receivers {

	public static class AlarmReceiver extends BroadcastReceiver
	{
		public static final String TAG = "AlarmReceiver";
		public static final String SHOW_TYPE = "show_type";
		
		/**
		 * Only start and exit broadcasts change this flag; it lives in process memory, so a new
		 * process starts with false.
		 */
		private static boolean isGameRunning = false;
		
		private static final int LED_COLOR = 0xFF00FF00; // green
		private static final int LED_ON_MS = 300;
		private static final int LED_OFF_MS = 1000;
		/**
		 * For the daily types, period counts seconds after local midnight; intent holds the last
		 * scheduled PendingIntent so that stopPush can cancel it.
		 */
		private static class Alarm{
			public PendingIntent intent = null;
	        public int period = 0; //  according to second
	        public int resId = 0; // resource id
	        public Alarm(int p, int id){
	        	period = p;
	        	resId = id;
	        }
	    }
		
		private static HashMap<Integer, Alarm> alarmMap = new HashMap<Integer, Alarm>();
		
		static{
			alarmMap.put(1, new Alarm(43200, R.string.notification1)); //12:00
			alarmMap.put(2, new Alarm(72000, R.string.notification2)); //20:00
			alarmMap.put(5, new Alarm(64800, R.string.notification1)); //18:00
			// Type 6 does not use period; startAlarm takes its delay from the stored energy value
			// instead.
			alarmMap.put(6, new Alarm(0, R.string.notification5)); //alarm per 30 minutes
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast without alarm_extra is treated as game start.
			int type = intent.getIntExtra("alarm_extra", 1);
			Log.d(TAG, "[ALARM NOTIFICATION]: " + type);
			switch (type) {
			case 1:{ // game start
				isGameRunning = true;
				stopPush(context);
				break;
			}
			case 2: {// game exit
				isGameRunning = false;
				startPush(context);
				break;
			}
			case 3: {// trigger notification
				if (!isGameRunning) {
					showNotification(context, intent.getIntExtra(
							SHOW_TYPE, 0));
				}
				break;
			}
			default:
				break;
			}
		}

		public static void startPush(Context context) {
			Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<Integer, Alarm> entry = iter.next();
			    startAlarm(context, entry.getKey());
			}
		}
		
		public static void startAlarm(Context context, int showType) {
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent toRun = null;
			long triggerTime = 0L;
			
			Alarm alarm = alarmMap.get(showType);
			// 注册闹钟
			Calendar calendar = Calendar.getInstance();
			long curTime = System.currentTimeMillis();
			calendar.setTimeInMillis(curTime);
			
			// Every alarm fires this receiver with alarm_extra 3 and the type in SHOW_TYPE. The
			// type is also the PendingIntent request code, so each type has a single pending
			// alarm, and FLAG_CANCEL_CURRENT replaces it.
			Intent alarmIntent = new Intent("com.belberio.plugin.AlarmReceiver").putExtra(SHOW_TYPE, showType);
			alarmIntent.putExtra("alarm_extra", 3);
			switch (showType) {
			// fixed time per day
			case 1:
			case 2:
			case 5:{
					   calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
					   // Midnight today plus the period; a time already past today moves to
					   // tomorrow.
					   calendar.add(Calendar.SECOND, alarm.period);
					   // Example: at 14:00, type 1 gives 12:00 today, which is not after now, so
					   // it moves to 12:00 tomorrow; type 2 at the same moment stays at 20:00
					   // today.
					   if(calendar.getTimeInMillis() <= curTime ) { // expired
						  calendar.add(Calendar.DAY_OF_MONTH, 1);
					   }
					   triggerTime = calendar.getTimeInMillis();
					   toRun = PendingIntent.getBroadcast(context, showType, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					   break;
			}
			// periodical 
			case 6:{
				// Energy defaults to 200, which gives a deficit of 0, so nothing is scheduled
				// until the deficit reaches 100. Example: a stored 80 gives a deficit of 120, and
				// 120 / 5 + 1 = 25 half-hours, so the alarm fires 12.5 hours from now.
				int energy = getIntegerForKey(context, "energy", 200);
				energy = 200 - energy;
				Log.d(TAG, "energy: " + energy);
				
				if (energy >= 100) {// 60 * 30 second per 5 energy
					triggerTime = curTime +  1800 * 1000 * ((energy / 5) + 1);
					toRun = PendingIntent.getBroadcast(context, showType, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}
				break;
			}
			default:
				break;
			}				
			// An unknown type leaves toRun null, and nothing is scheduled. am.set fires once;
			// showNotification reschedules only types 1, 2 and 5, so type 6 is set again only by
			// the next startPush.
			if (toRun != null) {
				alarm.intent = toRun;
				am.set(AlarmManager.RTC_WAKEUP, triggerTime, toRun);
			}	
		}
		
		public static void stopPush(Context context) {
			 // showNotification always posts under id 0, so this clears whichever reminder is
			 // showing.
			 NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			 if(notifyMgr != null){
			    notifyMgr.cancel(0);
			 }
			
			 AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			 if(am != null){		
				 // Only alarms whose PendingIntent is recorded in alarmMap are cancelled, and each
				 // record is cleared, so a repeated stop does nothing.
				 Iterator<Map.Entry<Integer, Alarm>> iter = alarmMap.entrySet().iterator();
				 while (iter.hasNext()) {
				     Map.Entry<Integer, Alarm> entry = iter.next();
				     Alarm alarm = entry.getValue();
				     if (alarm.intent != null) {
				    	 Log.d(TAG, "stop push " + entry.getKey());
				    	 am.cancel(alarm.intent);
				    	 alarm.intent = null;
					 }
				 }
			}
		}

		private static void showNotification(Context context, int showType) {
			Log.d(TAG, "notification " + showType);
			
			// Types missing from alarmMap are ignored.
			Alarm alarm = alarmMap.get(showType);
			if (alarm != null) {
				if (showType == 1 || showType == 5 || showType == 2) {// repeat every day
					startAlarm(context, showType);
				}
				
				CharSequence text = context.getString(alarm.resId);

				// Tapping the notification opens Dragon; CLEAR_TOP removes activities stacked
				// above an existing Dragon instance.
				Intent contentIntent = new Intent(context, Dragon.class);
				contentIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, contentIntent, 0);

				Notification notification = new Notification(
						R.drawable.push, text,
						System.currentTimeMillis());
				notification.ledARGB = LED_COLOR; // RGB
				notification.ledOnMS = LED_ON_MS; // led on 
				notification.ledOffMS = LED_OFF_MS; // led off
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.setLatestEventInfo(context,
						context.getString(R.string.app_name), text,
						pendingIntent);

				NotificationManager notifyMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notifyMgr != null) {
					// Posting under the fixed id 0 replaces any earlier reminder instead of
					// stacking them.
					notifyMgr.notify(0, notification);
				}
			}
		}
		
		public static int getIntegerForKey(final Context context, final String key, final int defValue) {
			// Reads the NewMoonPrefsFile preferences in private mode (0); a missing key returns
			// defValue.
			SharedPreferences settings = context.getSharedPreferences("NewMoonPrefsFile", 0);
			return settings.getInt(key, defValue);
		}
	}

	public static class ConnectionReceiver extends BroadcastReceiver
	{
		public static final String TAG = "ConnectionReceiver";
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			
			Log.d(TAG, String.format("network change %s Activity %s", Boolean.toString(ni == null), Boolean.toString(Cocos2dxActivity.getInstance() != null)));
			
			// Nothing is sent while no game activity exists. A connected network sends its
			// ConnectivityManager type; no network, or any state other than connected, sends -1.
			if(Cocos2dxActivity.getInstance() != null ) {
			
				if(ni != null && ni.getState() == NetworkInfo.State.CONNECTED)
				{
					Cocos2dxHelper.notifyNetworkType(ni.getType());
				}
				else
				{
					Cocos2dxHelper.notifyNetworkType(-1);
				}
			}
		}
	}
	
}
