/*
 * Wraps the Airship push SDK. onAppLaunch loads the default config, starts Airship, registers
 * RCatAirPushIntentReceiver and turns push on, in that order. addTag and enablePush act through
 * the shared PushManager, and reset shuts Airship down.
 */
package com.renvelio.engine;

import android.app.Application;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Set;

public class RCatUrbanAirshipNotification {
	
	private static final String TAG = "RCatUrbanAirshipNotification";

	public static void addTag(String tag) {
		// Reads the current tag set, adds one tag and writes the whole set back. A tag that is
		// already present leaves the set unchanged.
		Set<String> tags = PushManager.shared().getTags();
		tags.add(tag);
		PushManager.shared().setTags(tags);
	}

	public static void enablePush(boolean enabled) {
		if (enabled)
			PushManager.enablePush();
		else
			PushManager.disablePush();
	}
	
	public static void init() {
		
	}

	public static void initRichPush() {
		Log.d(TAG, "RichPush Notification not implemented on android");
	}

	public static void onAppLaunch(Application context) {
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(context);
		// Starts Airship before the PushManager calls below use it.
		UAirship.takeOff(context, options);
		PushManager.shared().setIntentReceiver(RCatAirPushIntentReceiver.class);
		enablePush(true);
	}

	public static void reset() {
		UAirship.land();
	}
}
