/*
 * Keeps no state: each call writes one info line with the activity's local class name, so a start
 * and an end should be paired, for example in onStart and onStop.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.util.Log;

/**
 * Marks the analytics sessions: one runs while the game activity is in front. No analytics
 * service is part of this build, so each session start and end is logged.
 */
public class RCatAnalyticsHelper {

	private static final String TAG = "RCatAnalyticsHelper";

	public static void onStartSession(Activity activity) {
		Log.i(TAG, "session started: " + activity.getLocalClassName());
	}

	public static void onEndSession(Activity activity) {
		Log.i(TAG, "session ended: " + activity.getLocalClassName());
	}
}
