/*
 * Reacts only to the notification-opened action and ignores every other push broadcast; it then
 * starts the package's launch activity.
 */
package com.renvelio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;

/**
 * Hears the push client (RCatUrbanAirshipNotification sets it as the intent receiver): a push
 * notification opened by the user opens the game.
 */
public class RCatAirPushIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// NEW_TASK is required because the activity is started from a receiver's context, not
			// from an activity.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
