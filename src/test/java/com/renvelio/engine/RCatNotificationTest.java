/*
 * Tests local notifications. Each sheduleLocal call becomes an AlarmManager alarm whose
 * PendingIntent request code comes from a counter in RCatNotificationHelper. Pausing the game adds
 * an alarm that carries the process id and ends the process when fired, and resuming cancels the
 * alarms and any shown notifications. Firing an alarm runs RCatNotificationService, whose ordered
 * broadcast is aborted while the game is in front and shown as a notification while it is away.
 * setUp launches the game and keeps its NotificationManager; alarms are read back from the shadow
 * AlarmManager.
 */
package com.renvelio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import com.renvelio.skipark.world.GameActivity;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

/** Local notifications: alarms, their cancelling on resume, and the broadcast shown while the game is away. */
@RunWith(RobolectricTestRunner.class)
public class RCatNotificationTest {
	/**
	 * Kept so tests can pause and resume the same activity that scheduled the alarms.
	 */
	private ActivityController<GameActivity> game;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		game = Game.launch(true);
		notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<ScheduledAlarm> alarms() {
		// Asked anew on each call, so the list reflects alarms added or cancelled since the last
		// look.
		return shadowOf((AlarmManager) game.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The alarms in the order they are due. */
	private Intent alarmIntent(int i) {
		// The intent saved in the alarm's PendingIntent, holding the notification extras.
		return shadowOf(alarms().get(i).operation).getSavedIntent();
	}

	/** RCatNotificationService handles the alarm's intent: it sends the ordered broadcast. */
	private void fire(Intent alarm) {
		// onHandleIntent is called directly on a created service; the idle then delivers the
		// ordered broadcast to its receivers.
		Robolectric.buildService(RCatNotificationService.class).create().get().onHandleIntent(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachNotificationIsItsOwnAlarm() {
		RCatNotificationHelper.sheduleLocal("race", "Come back", "", 60, 0);
		RCatNotificationHelper.sheduleLocal("race", "100% bonus", "", 60, 0);
		RCatNotificationHelper.sheduleLocal("race", "Fresh snow", "", 120, 0);
		// Three calls leave two alarms with request codes 0 and 1, sorted by when they are due.
		assertEquals(2, alarms().size());
		assertEquals(0, shadowOf(alarms().get(0).operation).getRequestCode());
		assertEquals(1, shadowOf(alarms().get(1).operation).getRequestCode());
		// The action extra holds the game's title "Ski Park World", later used as the notification
		// title.
		assertEquals("Ski Park World", alarmIntent(0).getStringExtra(RCatNotificationHelper.NOTIFICATION_ACTION));
		assertEquals("Fresh snow", alarmIntent(1).getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY));
		// 120 s minus 60 s gives 60000 ms between the two alarms, with 1000 ms allowed for the
		// clock moving between calls.
		assertEquals(60000, alarms().get(1).triggerAtTime - alarms().get(0).triggerAtTime, 1000);
	}

	@Test
	public void pauseAddsTheKillAlarmAndResumeCancelsEverything() throws Exception {
		RCatNotificationHelper.sheduleLocal("race", "Come back", "", 60, 0);
		game.pause();
		// The one scheduled alarm plus the kill alarm added by pause.
		assertEquals(2, alarms().size());
		// The kill alarm is due first and carries the process id as its body.
		assertEquals("" + Process.myPid(), alarmIntent(0).getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY));
		// The counter saved to preferences is 2 after codes 0 and 1, so a later process knows how
		// many alarms to cancel.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(game.get()).getInt("REQUEST_CODE", 0));
		// Firing the ordinary alarm while paused must show its notification.
		fire(alarmIntent(1));
		assertEquals(1, notifications.getActiveNotifications().length);

		// A new process starts counting at 0: the saved count reaches the alarms of the last one.
		java.lang.reflect.Field code = RCatNotificationHelper.class.getDeclaredField("REQUEST_CODE");
		code.setAccessible(true);
		// Resetting the static counter to 0 acts like a fresh process; resume must still cancel
		// both alarms through the saved count.
		code.setInt(null, 0);
		game.resume();
		assertEquals(0, alarms().size());
		assertEquals(0, notifications.getActiveNotifications().length);
		// Request code 0 again: the new alarm carries its own text.
		RCatNotificationHelper.sheduleLocal("race", "Fresh snow", "", 60, 0);
		// Guards against the new code-0 alarm keeping the extras of the cancelled one.
		assertEquals("Fresh snow", alarmIntent(0).getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY));
	}

	@Test
	public void theBroadcastIsAbortedInFrontAndShownWhileAway() {
		// The sound path must come out on the notification channel as a file URI.
		RCatNotificationHelper.sheduleLocal("race", "Come back", "/sdcard/horn.wav", 60, 0);
		Intent alarm = alarmIntent(0);
		fire(alarm);
		// Fired while the game is in front, the broadcast is aborted and nothing is shown.
		assertEquals(0, notifications.getActiveNotifications().length);

		game.pause();
		fire(alarm);
		Notification shown = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Ski Park World", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		// The sound is checked on the notification's channel, not on the notification itself.
		assertEquals("file:///sdcard/horn.wav", notifications.getNotificationChannel(shown.getChannelId()).getSound().toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void theKillAlarmEndsTheProcess() {
		// Earlier tests may have recorded kills too, so the list is cleared before checking this
		// one.
		ShadowProcess.clearKilledProcesses();
		game.pause();
		// Nothing else is scheduled, so alarm 0 is the kill alarm that pause added.
		fire(alarmIntent(0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(0, notifications.getActiveNotifications().length);
	}
}
