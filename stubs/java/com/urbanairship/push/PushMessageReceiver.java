package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Urban Airship client's receiver of push messages: takes the push broadcast
 * (its text in the extra "alert") and hands it to the push manager, if the client is up.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager manager = PushManager.shared();
		if (manager != null) {
			manager.deliver(intent.getStringExtra("alert"));
		}
	}
}
