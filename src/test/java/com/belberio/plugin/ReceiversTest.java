/*
 * Drives Dragon's start and stop together with LocalService and checks the broadcast receivers
 * against them. Reminder alarms are scheduled at the game's exit and cleared at its next start,
 * the energy alarm posts a notification only while the game is stopped, and network changes reach
 * the engine only while it runs. Each step sends a broadcast or fires an alarm, then idles the
 * main looper, so the receivers have run before the shadows of AlarmManager, NotificationManager
 * and the log are read.
 */
package com.belberio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belberio.dragon.Dragon;
import com.belberio.dragon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by startDragon. stopDragon destroys the LocalService it holds.
     */
    private ServiceController<LocalService> service;
    /**
     * The default zone before a test, put back afterwards because the reminder test replaces it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Starts Dragon, and plays Android's part: it creates the LocalService that Dragon binds. */
    private ActivityController<Dragon> startDragon() {
        ActivityController<Dragon> dragon = Robolectric.buildActivity(Dragon.class).setup();
        // Creating LocalService sends its alarm_extra 1 broadcast, which reports the game's start
        // to AlarmReceiver.
        service = Robolectric.buildService(LocalService.class).create();
        // Idling delivers the broadcasts posted during the start before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return dragon;
    }

    /** Destroys Dragon, and with its unbinding, LocalService. */
    private void stopDragon(ActivityController<Dragon> dragon) {
        dragon.pause().stop().destroy();
        // Destroying LocalService sends alarm_extra 2, the game's exit. The reminders are expected
        // to be scheduled once this has been delivered.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Broadcasts are delivered on the main looper, so idling it makes the receiver run before the
     * next assertion.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remindsOnlyWhileTheGameIsNotRunning() throws Exception {
        // Late in the evening, so that every daily reminder has passed today.
        TimeZone.setDefault(new SimpleTimeZone((int) (22 * 3600000L - System.currentTimeMillis() % 86400000L), "22:00"));
        // The stored energy of 50 is the level the energy reminder's delay of 31 half hours is
        // expected from.
        app.getSharedPreferences("NewMoonPrefsFile", 0).edit().putInt("energy", 50).commit();
        ActivityController<Dragon> dragon = startDragon();
        // The base of the energy reminder's expected time, taken just after the start. The
        // 5-second tolerance below covers the gap to when the alarm was set.
        long now = System.currentTimeMillis();
        stopDragon(dragon);

        // Expected: the daily reminders tomorrow, and energy's after 31 half hours.
        Calendar midnight = Calendar.getInstance();
        // This is tomorrow's local midnight in the zone set above. The offset puts the clock at
        // 22:00: if the UTC day is 9 h in, the offset is 13 h, and 9 + 13 = 22. Reminders at 12,
        // 18 and 20 o'clock have therefore passed today.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        Map<Integer, Long> expected = new HashMap<Integer, Long>();
        // Pairs of request code and hour: code 1 at 12:00, code 5 at 18:00 and code 2 at 20:00.
        int[][] daily = { { 1, 12 }, { 5, 18 }, { 2, 20 } };
        for (int[] reminder : daily) {
            expected.put(reminder[0], midnight.getTimeInMillis() + reminder[1] * 3600000L);
        }
        // Code 6 is expected 31 × 1,800,000 ms = 55,800,000 ms, 15.5 hours, after the start.
        expected.put(6, now + 31 * 1800000L);
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly four alarms, so no other reminder is left scheduled.
        assertEquals(expected.size(), scheduled.size());
        ScheduledAlarm energy = null;
        for (ScheduledAlarm alarm : scheduled) {
            // The PendingIntent's request code tells which reminder an alarm is.
            int code = shadowOf(alarm.operation).getRequestCode();
            assertEquals(expected.get(code), alarm.getTriggerAtMs(), 5000);
            energy = code == 6 ? alarm : energy;
        }

        // Firing the energy alarm by hand while the game is stopped must post notification 0. It
        // must carry notification5 as ticker, the app name as title, the push icon, lights,
        // vibration and sound, and a tap that opens Dragon.
        energy.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.notification5), shown.tickerText.toString());
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.push, shown.icon);
        assertTrue((shown.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, shown.defaults);
        assertEquals(Dragon.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new start stops every push; a reminder that fires while the game runs shows nothing.
        startDragon();
        // The new start has cancelled the notification shown before and every scheduled alarm.
        assertNull(shadowOf(notifications).getNotification(0));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // A broadcast shaped like an alarm's, with alarm_extra 3 and show_type 1, must show
        // nothing because LocalService has reported the game as running.
        send(new Intent("com.belberio.plugin.AlarmReceiver").putExtra("alarm_extra", 3).putExtra("show_type", 1));
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void tellsTheEngineOfNetworkChangesWhileItRuns() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ActivityController<Dragon> dragon = startDragon();
        // With Wi-Fi connected, the engine is expected to be told type 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No active network is expected to give -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        stopDragon(dragon);
        // After the stop, this change must not reach the engine, so exactly two messages are
        // logged.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        List<String> told = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxHelper")) {
            told.add(item.msg);
        }
        assertEquals(Arrays.asList("notifyNetworkType 1", "notifyNetworkType -1"), told);
    }
}
