/*
 * Holds one static observer slot guarded by the class lock. register replaces any earlier
 * observer, and unregister clears the slot only when given that same observer, so a late
 * unregister from an older observer leaves a newer one in place. The response-code callbacks run
 * synchronously while holding the lock, and purchaseResponse posts each purchase to the observer
 * with a quantity of 1.
 */
package com.renvelio.engine;

import android.content.Context;

/**
 * Hands the billing service's answers to the registered RCatPurchaseObserver (none while the game
 * is stopped), and records each purchase in RCatPurchaseDatabase as it arrives, observer or not.
 */
public class RCatResponseHandler {

	private static RCatPurchaseObserver sPurchaseObserver;

	public static synchronized void register(RCatPurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(RCatPurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported, type);
		}
	}

	static synchronized void responseCodeReceived(RCatBillingService.RequestPurchase request,
			RCatIAPConsts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RCatBillingService.RestoreTransactions request,
			RCatIAPConsts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	static void purchaseResponse(Context context, RCatIAPConsts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		// A new helper is made for each purchase and closed at once; recordPurchase also turns
		// processed purchases into items before the observer hears of the purchase.
		RCatPurchaseDatabase database = new RCatPurchaseDatabase(context);
		database.recordPurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		database.close();
		// The database work happens outside the lock, so a slow write does not block register or
		// the other callbacks.
		synchronized (RCatResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
			}
		}
	}
}
