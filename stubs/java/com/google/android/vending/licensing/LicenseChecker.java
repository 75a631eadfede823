package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing client and its licence server. No licence server can be reached
 * here, so every check is refused: the callback always hears dontAllow.
 */
public class LicenseChecker {

	/** The reason given with every refusal. */
	public static final int NOT_LICENSED = 1;

	/**
	 * The real constructor also takes a policy and key.
	 */
	public LicenseChecker(Context context) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}
}
