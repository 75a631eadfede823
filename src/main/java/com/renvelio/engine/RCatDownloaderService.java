/*
 * Handles each start intent on the IntentService worker thread by asking LicenseChecker for
 * access. Only the refusal callback is handled here: it logs the reason and posts a low-importance
 * notification.
 */
package com.renvelio.engine;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Downloads the expansion file. The download's location comes with the Play licence: the service
 * asks the licence server first and, when refused, ends unlicensed and tells
 * the user through a notification.
 */
public class RCatDownloaderService extends IntentService {

	private static final String TAG = RCatDownloaderService.class.getSimpleName();
	private static final String CHANNEL_ID = "download";
	private static final int NOTIFICATION_ID = 1;

	public RCatDownloaderService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new LicenseChecker(this).checkAccess(new LicenseCheckerCallback() {
			@Override
			public void dontAllow(int reason) {
				Log.w(TAG, "not licensed, reason " + reason);
				notifyState(R.string.state_failed_unlicensed);
			}
		});
	}

	private void notifyState(int textId) {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists keeps the existing channel, so repeated
		// failures share one channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
				getString(R.string.notification_download_failed), NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_sys_warning)
				.setContentTitle(getString(R.string.notification_download_failed))
				.setContentText(getString(textId))
				.build();
		// The fixed id makes each failure replace the earlier notification instead of adding
		// another.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
