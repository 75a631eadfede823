/*
 * Connects to the GameCircle client on Amazon devices and records whether game results can be
 * sent. initialize moves to the main thread and starts the client only when the platform is
 * Amazon. The client can be ready right after initialization or later through the service
 * callback; both paths enable the native bridge and set the shared flag that
 * isGameResultsAvailable reports.
 */
package com.renvelio.engine;

import android.util.Log;

import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;

/**
 * Provides access to in-app Fire OS GameCircle client to send game results.
 */
public class RCatGameResultsHelper {
	private static final String TAG = "RCatGameResultsHelper"; 
	private static AmazonGames amazonGamesClient = null;
	private static boolean isGameResultsAvailable = false;

	static  void initialize() {
		RCatGameActivity.runToMainThread(
				new Runnable() {
					@Override
					public void run() {
						if (RCatPlatform.getPlaftorm() == RCatPlatform.Platform.AMAZON) {
							initializeGameCircle();
						}
					}
				});
	}

	static  void initializeGameCircle() {
		amazonGamesClient = AmazonGamesClient.initialize(RCatGameActivity.getActivity().getApplication(),
				new AmazonGamesCallback() {
			@Override
			public void onServiceNotReady(AmazonGamesStatus status) {
				switch (status) {
				case CANNOT_BIND:
				case CANNOT_AUTHORIZE:
				case NOT_AUTHORIZED:
				case NOT_AUTHENTICATED:
				default:
					Log.d(TAG, "onServiceNotReady");
				}
			}
			@Override
			public void onServiceReady() {
				// Same step as after initialize, for the case where the client becomes ready
				// later.
				if (amazonGamesClient.isReady()) {
					amazonGamesClient.initializeJni();
					isGameResultsAvailable = true;
				}
			}
		},
		AmazonGamesFeature.all() /* Request authentication with all Amazon Game Features. */
				);
		if (amazonGamesClient.isReady()) {
			amazonGamesClient.initializeJni();
			isGameResultsAvailable = true;
		}
	}
	static boolean isGameResultsAvailable() {
		return isGameResultsAvailable;
	}
}
