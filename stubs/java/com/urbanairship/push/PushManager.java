package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Urban Airship push manager. No push service is reached here: a push reaches
 * the app as the broadcast PushMessageReceiver takes. While push is enabled it is shown as a
 * notification, and opening that sends ACTION_NOTIFICATION_OPENED to the intent receiver the app
 * set. Tags are kept for as long as the client is up.
 */
public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final String CHANNEL = "push";

	private static PushManager instance = null;

	private final Context context;
	private boolean enabled = false;
	private Set<String> tags = new HashSet<String>();
	private Class<?> intentReceiver = null;
	private int notificationId = 0;

	private PushManager(Context context) {
		this.context = context;
	}

	/** Called by UAirship.takeOff. */
	public static void start(Context context) {
		instance = new PushManager(context);
	}

	/** Called by UAirship.land. */
	public static void stop() {
		instance = null;
	}

	/** Null before take-off and after landing. */
	public static PushManager shared() {
		return instance;
	}

	public static void enablePush() {
		// Only sets a flag, unlike the Urban Airship client, which also registers the device with
		// the push service.
		instance.enabled = true;
	}

	public static void disablePush() {
		instance.enabled = false;
	}

	public Set<String> getTags() {
		return new HashSet<String>(tags);
	}

	public void setTags(Set<String> tags) {
		// Kept only in memory, unlike the Urban Airship client, which also sends the tags to its
		// service.
		this.tags = new HashSet<String>(tags);
	}

	public void setIntentReceiver(Class<?> receiver) {
		intentReceiver = receiver;
	}

	void deliver(String alert) {
		if (!enabled || intentReceiver == null) {
			return;
		}
		int id = ++notificationId;
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setClass(context, intentReceiver);
		PendingIntent open = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(alert)
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		manager.notify(id, notification);
	}
}
