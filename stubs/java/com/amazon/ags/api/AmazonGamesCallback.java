package com.amazon.ags.api;

/**
 * Stand-in for the listener that hears whether the Amazon game services client became ready.
 */
public interface AmazonGamesCallback {

	void onServiceNotReady(AmazonGamesStatus status);

	void onServiceReady();
}
