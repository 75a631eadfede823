package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing callback: what LicenseChecker answers, always a refusal.
 */
public interface LicenseCheckerCallback {
	/**
	 * The real interface also declares allow and applicationError.
	 */
	void dontAllow(int reason);
}
