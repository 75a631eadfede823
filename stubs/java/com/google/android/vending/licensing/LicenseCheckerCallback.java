package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing callback: what LicenseChecker answers.
 */
public interface LicenseCheckerCallback {
	void allow(int reason);

	void dontAllow(int reason);
}
