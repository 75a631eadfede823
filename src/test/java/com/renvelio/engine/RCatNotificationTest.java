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
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

/** Local notifications: alarms, their cancelling on resume, and the broadcast shown while the game is away. */
@RunWith(RobolectricTestRunner.class)
public class RCatNotificationTest {
	private RCatGameActivity activity;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(RCatGameActivity.class).setup().get();
		activity.setAppName("Ski Park World");
		notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		RCatNotificationHelper.cancelAllLocal();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private Intent alarmIntent(int i) {
		return shadowOf(alarms().get(i).operation).getSavedIntent();
	}

	@Test
	public void eachNotificationIsItsOwnAlarm() {
		RCatNotificationHelper.sheduleLocal("race", "Come back", "", 60, 0);
		RCatNotificationHelper.sheduleLocal("race", "100% bonus", "", 60, 0);
		RCatNotificationHelper.sheduleLocal("race", "Fresh snow", "", 120, 0);
		assertEquals(2, alarms().size());
		assertEquals(0, shadowOf(alarms().get(0).operation).getRequestCode());
		assertEquals(1, shadowOf(alarms().get(1).operation).getRequestCode());
		assertEquals("Ski Park World", alarmIntent(0).getStringExtra(RCatNotificationHelper.NOTIFICATION_ACTION));
		assertEquals("Fresh snow", alarmIntent(1).getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY));
		assertEquals(60000, alarms().get(1).triggerAtTime - alarms().get(0).triggerAtTime, 1000);
	}

	@Test
	public void pauseAddsTheKillAlarmAndResumeCancelsEverything() throws Exception {
		RCatNotificationHelper.onResume(activity);
		RCatNotificationHelper.sheduleLocal("race", "Come back", "", 60, 0);
		RCatNotificationHelper.onPause(activity);
		assertEquals(2, alarms().size());
		assertEquals("" + Process.myPid(), alarmIntent(0).getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY));
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("REQUEST_CODE", 0));
		RCatNotificationService service = Robolectric.buildService(RCatNotificationService.class).create().get();
		service.onHandleIntent(alarmIntent(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications.getActiveNotifications().length);

		// A new process starts counting at 0: the saved count reaches the alarms of the last one.
		java.lang.reflect.Field code = RCatNotificationHelper.class.getDeclaredField("REQUEST_CODE");
		code.setAccessible(true);
		code.setInt(null, 0);
		RCatNotificationHelper.onResume(activity);
		assertEquals(0, alarms().size());
		assertEquals(0, notifications.getActiveNotifications().length);
	}

	@Test
	public void theBroadcastIsAbortedInFrontAndShownWhileAway() {
		RCatNotificationHelper.sheduleLocal("race", "Come back", "/sdcard/horn.wav", 60, 0);
		RCatNotificationService service = Robolectric.buildService(RCatNotificationService.class).create().get();
		RCatNotificationService.onResume(activity);
		service.onHandleIntent(alarmIntent(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.getActiveNotifications().length);

		RCatNotificationService.onPause(activity);
		service.onHandleIntent(alarmIntent(0));
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = notifications.getActiveNotifications()[0].getNotification();
		assertEquals("Ski Park World", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("file:///sdcard/horn.wav", notifications.getNotificationChannel(shown.getChannelId()).getSound().toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(RCatNotificationHelper.MAIN_PACKAGE_NAME, open.getComponent().getPackageName());
	}

	@Test
	public void theKillActionEndsTheProcess() {
		RCatNotificationHelper.sheduleLocal(RCatNotificationHelper.KILL_APP_PROCESS_NOTIFICATION_ACTION, "4242", "", 20, 0);
		Robolectric.buildService(RCatNotificationService.class).create().get().onHandleIntent(alarmIntent(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(4242));
		assertEquals(0, notifications.getActiveNotifications().length);
	}
}
