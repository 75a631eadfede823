package com.tapjoy;

/**
 * Stand-in for the Tapjoy client's points listener: hears the points balance, or why it could not
 * be read.
 */
public interface TapjoyNotifier {

	void getUpdatePoints(String currency, int pointTotal);

	void getUpdatePointsFailed(String error);
}
