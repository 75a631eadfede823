package com.tapjoy;

/**
 * Stand-in for the Tapjoy client's spend listener: hears the balance left after a spend, or why
 * the spend was refused.
 */
public interface TapjoySpendPointsNotifier {

	void getSpendPointsResponse(String currency, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
