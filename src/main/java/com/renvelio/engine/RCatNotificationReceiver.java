/*
 * Reads the action, body and sound extras from the delivered intent. For the kill action, it ends
 * the process named by the body. Otherwise it creates or refreshes a channel for the sound, then
 * posts a notification titled with the action, which opens the app's launch intent when tapped and
 * uses an id that grows with each notification.
 */
package com.renvelio.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Receives the broadcast of RCatNotificationService that the app did not abort, so the app is not
 * in front: shows the local notification, or ends the app process for the kill action.
 */
public class RCatNotificationReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "local_notifications";

	/**
	 * The counter is static, so ids grow for the life of the process and each notification stays
	 * separate instead of replacing the last one; it restarts at 0 in a new process.
	 */
	private static int notificationId = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra(RCatNotificationHelper.NOTIFICATION_ACTION);
		String body = intent.getStringExtra(RCatNotificationHelper.NOTIFICATION_BODY);
		String sound = intent.getStringExtra(RCatNotificationHelper.NOTIFICATION_SOUND);

		// The body of the kill action is the id of the process to end.
		if (RCatNotificationHelper.KILL_APP_PROCESS_NOTIFICATION_ACTION.equals(action)) {
			// A body that is not a decimal number makes parseInt throw NumberFormatException.
			android.os.Process.killProcess(Integer.parseInt(body));
			return;
		}

		// A channel holds the sound since Android 8, so each sound gets its own channel.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID + sound, action, NotificationManager.IMPORTANCE_DEFAULT);
		if (sound != null && !sound.isEmpty()) {
			channel.setSound(Uri.fromFile(new File(sound)), Notification.AUDIO_ATTRIBUTES_DEFAULT);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel with an id that already exists adds no second channel, so a repeated
		// sound reuses its channel.
		manager.createNotificationChannel(channel);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(RCatNotificationHelper.MAIN_PACKAGE_NAME);
		// Tapping opens the main package's launch activity; auto-cancel removes the notification
		// once it is tapped.
		Notification notification = new Notification.Builder(context, channel.getId())
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(action)
				.setContentText(body)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build();
		manager.notify(notificationId++, notification);
	}
}
