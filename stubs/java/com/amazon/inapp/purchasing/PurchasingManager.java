package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore purchasing client. Its store holds only the items that a test's
 * own call adds, and answers every purchase unpaid, unless a test's own call to setPaid lets the
 * next purchase of that SKU be paid. Answers reach the registered observer on the main thread.
 */
public final class PurchasingManager {

	/** An item of the store: the data it answers item data requests with. */
	public static final class Item {
		public final String sku;
		public final String title;
		public final String description;
		public final String price;

		public Item(String sku, String title, String description, String price) {
			this.sku = sku;
			this.title = title;
			this.description = description;
			this.price = price;
		}
	}

	private static PurchasingObserver sObserver;
	private static final Map<String, Item> sItems = new HashMap<String, Item>();
	private static final Set<String> sPaid = new HashSet<String>();
	private static int sNextRequestId = 1;

	private PurchasingManager() {
	}

	public static void registerObserver(PurchasingObserver observer) {
		sObserver = observer;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final String requestId = String.valueOf(sNextRequestId++);
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : skus) {
			// Unknown SKUs are dropped silently here, whereas the real client reports them as
			// unavailable SKUs.
			if (sItems.containsKey(sku)) {
				items.put(sku, sItems.get(sku));
			}
		}
		final PurchasingObserver observer = sObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				observer.onItemDataResponse(requestId, items);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(final String sku) {
		final String requestId = String.valueOf(sNextRequestId++);
		final String purchaseToken = sPaid.remove(sku) ? "receipt." + requestId : null;
		final PurchasingObserver observer = sObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				observer.onPurchaseResponse(requestId, sku, purchaseToken);
			}
		});
		return requestId;
	}

	/** A test's own call: the store sells this item. */
	public static void addItem(Item item) {
		sItems.put(item.sku, item);
	}

	/** A test's own call: the next purchase of this SKU is paid. */
	public static void setPaid(String sku) {
		sPaid.add(sku);
	}
}
