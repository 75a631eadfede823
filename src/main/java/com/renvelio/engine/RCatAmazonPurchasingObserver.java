/*
 * Keeps IRCatIAPObserver instances in registration order and hands each answer to all of them in
 * that order. The list has no locking, and registering the same observer twice delivers every
 * answer to it twice.
 */
package com.renvelio.engine;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Hears the Amazon purchasing client's answers and hands them on to the registered IAP observers:
 * item data as RCatItemInfo, a paid purchase (recorded in RCatPurchaseDatabase first) as complete,
 * any other as cancelled.
 */
public class RCatAmazonPurchasingObserver implements PurchasingObserver {

	private final ArrayList<IRCatIAPObserver> mObservers = new ArrayList<IRCatIAPObserver>();

	public void registerObserver(IRCatIAPObserver observer) {
		mObservers.add(observer);
	}

	public void unregisterAllObservers() {
		mObservers.clear();
	}

	/** Amazon keeps the purchases itself, so there is nothing to fetch: the observers hear it is done. */
	public void onPurchaseRestored() {
		for (IRCatIAPObserver observer : mObservers) {
			observer.onPurchaseRestored();
		}
	}

	@Override
	public void onItemDataResponse(String requestId, Map<String, PurchasingManager.Item> items) {
		// Stays null when the client sends no items, so observers then receive null rather than an
		// empty map.
		HashMap<String, RCatProductData.RCatItemInfo> itemInfos = null;
		if (items != null) {
			itemInfos = new HashMap<String, RCatProductData.RCatItemInfo>();
			for (PurchasingManager.Item item : items.values()) {
				RCatProductData.RCatItemInfo info = new RCatProductData.RCatItemInfo();
				info.title = item.title;
				info.description = item.description;
				info.price = item.price;
				// Keyed by SKU; if two items share a SKU, only the last one is kept.
				itemInfos.put(item.sku, info);
			}
		}
		for (IRCatIAPObserver observer : mObservers) {
			observer.onProductDataResponse(itemInfos);
		}
	}

	@Override
	public void onPurchaseResponse(String requestId, String sku, String purchaseToken) {
		// No token means nothing was bought. Observers get the cancel with the reason "not
		// purchased", and nothing is recorded.
		if (purchaseToken == null) {
			for (IRCatIAPObserver observer : mObservers) {
				observer.buyProductOnCancelled(sku, true, "not purchased");
			}
			return;
		}
		// The purchase is written before any observer hears of it, so it is stored even if an
		// observer throws. The database is opened and closed for this single write.
		RCatPurchaseDatabase database = new RCatPurchaseDatabase(RCatGameActivity.getContext());
		database.recordPurchase(purchaseToken, sku, RCatIAPConsts.PurchaseState.PURCHASED, System.currentTimeMillis(), null);
		database.close();
		for (IRCatIAPObserver observer : mObservers) {
			observer.buyProductOnComplete(sku, true);
		}
	}
}
