/*
 * Callbacks from an IRCatIAPHelper: product info keyed by id, purchase completion or cancellation
 * with a reason, and the end of a restore.
 */
package com.renvelio.engine;

import java.util.Map;

public interface IRCatIAPObserver {
	public void onProductDataResponse(Map<String, RCatProductData.RCatItemInfo> items);
	public void buyProductOnComplete(String productIdentifier, boolean shouldRegisterPurchase);
	public void buyProductOnCancelled(String productIdentifier, boolean userCancelled, String error);
	public void onPurchaseRestored();
}
