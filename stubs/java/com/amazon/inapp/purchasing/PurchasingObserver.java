package com.amazon.inapp.purchasing;

import java.util.Map;

/**
 * Stand-in for the Amazon Appstore purchasing client's observer: hears the answers to the requests
 * made through PurchasingManager, on the main thread.
 */
public interface PurchasingObserver {

	/** The store's items among those asked for, by SKU; null when the request failed. */
	void onItemDataResponse(String requestId, Map<String, PurchasingManager.Item> items);

	/** A purchase's outcome: the receipt's purchase token, or null when it was not paid. */
	void onPurchaseResponse(String requestId, String sku, String purchaseToken);
}
