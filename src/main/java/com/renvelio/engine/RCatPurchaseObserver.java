/*
 * An abstract base that the game extends and registers with RCatResponseHandler. The
 * billing-support, request and restore callbacks are called directly on whatever thread the
 * handler uses. Purchase state changes instead go through postPurchaseStateChange, which queues
 * onPurchaseStateChange on the given Handler.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.os.Handler;

/**
 * Hears the billing service's answers through RCatResponseHandler. A purchase's state change is
 * posted to the handler, so it arrives on the thread of the handler's looper.
 */
public abstract class RCatPurchaseObserver {

	private final Handler mHandler;

	/**
	 * The activity argument is not kept; only the handler is.
	 */
	public RCatPurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/** The store's answer to checkBillingSupported for this type ("inapp" or "subs"). */
	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(RCatIAPConsts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RCatBillingService.RequestPurchase request,
			RCatIAPConsts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RCatBillingService.RestoreTransactions request,
			RCatIAPConsts.ResponseCode responseCode);

	void postPurchaseStateChange(final RCatIAPConsts.PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// The callback runs later, after this method has returned, so the parameters are final to
		// let the runnable capture them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
