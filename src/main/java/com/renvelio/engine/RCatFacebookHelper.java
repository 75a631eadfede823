/*
 * Static lifecycle hooks that the game activity calls from its own onCreate, onActivityResult,
 * onResume, onPause and onDestroy. Each one only writes an info line to the log under one tag, so
 * the order of calls has no effect and nothing is stored between them.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the social sign-in in step with the game activity's lifecycle. No social service is part
 * of this build, so the sign-in is plain: each step, and each result the activity receives, is
 * logged.
 */
public class RCatFacebookHelper {

	private static final String TAG = "RCatFacebookHelper";

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// getLocalClassName gives the activity's class name relative to its package, so the log
		// shows which activity started.
		Log.i(TAG, "onCreate: " + activity.getLocalClassName());
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult: request " + requestCode + ", result " + resultCode);
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
