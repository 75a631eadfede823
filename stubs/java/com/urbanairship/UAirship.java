package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

/**
 * Stand-in for the Urban Airship client's start and stop: take-off starts the push manager,
 * landing stops it.
 */
public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		// Ignores the options, unlike the Urban Airship client, which configures itself from them.
		PushManager.start(application);
	}

	public static void land() {
		PushManager.stop();
	}
}
