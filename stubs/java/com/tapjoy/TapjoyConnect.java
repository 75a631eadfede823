package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the Tapjoy client and its points service. No Tapjoy server can be reached here:
 * the user's points balance is kept on the device, in the shared preferences "tapjoy" under
 * "tap_points" (where the service's credit for a completed offer would land). Reading the
 * balance reports it; a spend takes points off the balance, and a spend of more than the balance
 * is refused and leaves it as it was. Listeners hear the answer before the call returns.
 */
public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";
	private static final String PREFERENCES = "tapjoy";
	private static final String POINTS = "tap_points";
	private static final String CURRENCY = "points";

	private static TapjoyConnect instance = null;

	private final SharedPreferences balance;

	private TapjoyConnect(Context context) {
		balance = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		Log.i(TAG, "connected app " + appID);
		// The secret key is ignored and nothing is checked with a server; each call replaces the
		// instance.
		instance = new TapjoyConnect(context);
	}

	/** Null before requestTapjoyConnect. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** The offer wall is the service's own page, which is not here. */
	public void showOffers() {
		Log.i(TAG, "offer wall not available here");
	}

	public void actionComplete(String actionID) {
		// Only logged here: no completed action reaches a server.
		Log.i(TAG, "action complete " + actionID);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance.getInt(POINTS, 0));
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		int points = balance.getInt(POINTS, 0);
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Cannot spend " + amount + " of " + points + " " + CURRENCY);
			return;
		}
		balance.edit().putInt(POINTS, points - amount).commit();
		notifier.getSpendPointsResponse(CURRENCY, points - amount);
	}
}
