package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;

/**
 * Stand-in for the Amazon game services client. The game services app is not here, so binding
 * to it always succeeds with a signed-in player: the first initialize returns a client that is
 * not ready yet, which turns ready on the main thread afterwards and tells the callback; a later
 * initialize returns that client, already ready.
 */
public class AmazonGamesClient implements AmazonGames {

	private static final String TAG = "AmazonGamesClient";

	private static AmazonGamesClient instance = null;

	private boolean ready = false;

	public static AmazonGames initialize(Application application, final AmazonGamesCallback callback,
			EnumSet<AmazonGamesFeature> features) {
		// Always succeeds in this stub: onServiceNotReady is never called, unlike the real client
		// when binding or sign-in fails.
		if (instance == null) {
			final AmazonGamesClient client = new AmazonGamesClient();
			instance = client;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					client.ready = true;
					callback.onServiceReady();
				}
			});
		}
		return instance;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	@Override
	public void initializeJni() {
		Log.i(TAG, "client handed to the native game services");
	}
}
