package com.renvelio.engine;

import java.util.Map;

public interface IRCatIAPObserver {
	public void onProductDataResponse(Map<String, RCatProductData.RCatItemInfo> items);
	public void buyProductOnComplete(String productIdentifier, boolean wasPurchased);
	public void buyProductOnCancelled(String productIdentifier, boolean failed, String error);
	public void onPurchaseRestored();
}
