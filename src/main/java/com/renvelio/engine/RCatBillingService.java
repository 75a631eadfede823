/*
 * Each request is a BillingRequest subclass whose run either sends it at once over the bound
 * IMarketBillingService or queues it while binding, and onServiceConnected drains that queue. A
 * request the service accepts waits in mSentRequests under its returned id until the response-code
 * broadcast removes it and calls its responseCodeReceived. Purchase-state broadcasts are verified
 * by RCatSecurity, passed to RCatResponseHandler, and then confirmed with a CONFIRM_NOTIFICATIONS
 * request. setContext must be called before any request, and nothing here locks, so every call
 * belongs on one thread.
 */
package com.renvelio.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the store's billing service: binds to it, sends it the billing requests, and hands the
 * store's answers (its broadcasts) on to RCatResponseHandler. A request made before the service is
 * connected waits for the connection.
 */
public class RCatBillingService implements ServiceConnection {

	private static final String TAG = "RCatBillingService";
	private static final int API_VERSION = 2;

	private Context mContext;
	private IMarketBillingService mService;
	private boolean mBound;
	/**
	 * Requests waiting for onServiceConnected. A non-empty queue also means a bind has already
	 * been started.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests the service accepted with RESULT_OK, stored by request id until the response-code
	 * broadcast for that id arrives.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (RCatIAPConsts.ACTION_RESPONSE_CODE.equals(action)) {
				// remove rather than get, so each request hears its response code once. An unknown
				// id, or a missing extra read as -1, finds nothing and is dropped.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(RCatIAPConsts.INAPP_REQUEST_ID, -1));
				if (request != null) {
					request.responseCodeReceived(RCatIAPConsts.ResponseCode.valueOf(
							intent.getIntExtra(RCatIAPConsts.INAPP_RESPONSE_CODE, -1)));
				}
			} else if (RCatIAPConsts.ACTION_NOTIFY.equals(action)) {
				// Asks the service for the purchase data behind this single notification id.
				new GetPurchaseInformation(new String[] { intent.getStringExtra(RCatIAPConsts.NOTIFICATION_ID) }).run();
			} else if (RCatIAPConsts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(RCatIAPConsts.INAPP_SIGNED_DATA),
						intent.getStringExtra(RCatIAPConsts.INAPP_SIGNATURE));
			}
		}
	};

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @return false when the store's billing service cannot be reached; its answer for this type
	 *         goes to RCatPurchaseObserver.onBillingSupported
	 */
	public boolean checkBillingSupported(String type) {
		return new CheckBillingSupported(type).run();
	}

	public boolean requestPurchase(String productId, String type, String developerPayload) {
		return new RequestPurchase(productId, type, developerPayload).run();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().run();
	}

	/** Lets the service and its broadcasts go; a later request binds again. */
	public void unbind() {
		// Guarded by mBound, so a second unbind, or one made before any bind, does nothing.
		if (mBound) {
			mContext.unregisterReceiver(mReceiver);
			mContext.unbindService(this);
			mBound = false;
			// With mService cleared, the next request's run binds again instead of sending.
			mService = null;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// A null binder counts as no service, so every queued request then fails with
		// RESULT_SERVICE_UNAVAILABLE instead of waiting.
		mService = service == null ? null : IMarketBillingService.Stub.asInterface(service);
		// Drained in arrival order. Each send may add its request to mSentRequests.
		while (!mPendingRequests.isEmpty()) {
			BillingRequest request = mPendingRequests.remove();
			if (mService != null) {
				request.send();
			} else {
				request.responseReceived(RCatIAPConsts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Only the interface is dropped and mBound stays true. The next run binds again but skips
		// registering the receiver, which is still registered.
		mService = null;
	}

	/**
	 * Verifies the signed purchase data, records each purchase through RCatResponseHandler and
	 * confirms the store's notifications for them.
	 */
	private void purchaseStateChanged(String signedData, String signature) {
		ArrayList<RCatSecurity.VerifiedPurchase> purchases = RCatSecurity.verifyPurchase(signedData, signature);
		// Null when verification fails. Nothing is then recorded or confirmed.
		if (purchases == null) {
			return;
		}
		ArrayList<String> notifyIds = new ArrayList<String>();
		for (RCatSecurity.VerifiedPurchase purchase : purchases) {
			// Purchases without a notification id are still handed on, but nothing is confirmed
			// for them.
			if (purchase.notificationId != null) {
				notifyIds.add(purchase.notificationId);
			}
			RCatResponseHandler.purchaseResponse(mContext, purchase.purchaseState, purchase.productId,
					purchase.orderId, purchase.purchaseTime, purchase.developerPayload);
		}
		if (!notifyIds.isEmpty()) {
			// Confirmation goes out only after every purchase has been handed to
			// RCatResponseHandler.
			new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).run();
		}
	}

	/** One request to the billing service; the store's answer arrives later as a response code. */
	abstract class BillingRequest {
		private final String mMethod;
		/**
		 * Set from the service's answer in send; -1 when that answer carries no id.
		 */
		protected long mRequestId;

		BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Sends the request, or queues it until the service is connected.
		 * @return false when the service cannot be bound
		 */
		boolean run() {
			// When connected, the request is sent at once and run reports true whatever code the
			// service answers.
			if (mService != null) {
				send();
				return true;
			}
			// A non-empty queue means an earlier run is already binding, so this request only
			// joins the queue.
			boolean binding = !mPendingRequests.isEmpty();
			if (!binding) {
				try {
					Intent intent = new Intent(RCatIAPConsts.MARKET_BILLING_SERVICE_ACTION).setPackage(RCatIAPConsts.MARKET_PACKAGE);
					// True means the bind has started; the connection itself arrives later in
					// onServiceConnected.
					binding = mContext.bindService(intent, RCatBillingService.this, Context.BIND_AUTO_CREATE);
					// mBound stops the receiver being registered twice when only the interface was
					// lost and the service is bound again.
					if (binding && !mBound) {
						IntentFilter filter = new IntentFilter(RCatIAPConsts.ACTION_RESPONSE_CODE);
						filter.addAction(RCatIAPConsts.ACTION_NOTIFY);
						filter.addAction(RCatIAPConsts.ACTION_PURCHASE_STATE_CHANGED);
						// Exported, because these broadcasts come from the store's own app.
						mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
						mBound = true;
					}
				} catch (SecurityException e) {
					// The exception leaves binding false, so the request is neither queued nor
					// sent and run returns false.
					Log.e(TAG, "Cannot bind to the billing service: " + e);
				}
			}
			if (binding) {
				// Every queued request is sent together once onServiceConnected runs.
				mPendingRequests.add(this);
			}
			return binding;
		}

		void send() {
			Bundle request = new Bundle();
			request.putString(RCatIAPConsts.BILLING_REQUEST_METHOD, mMethod);
			request.putInt(RCatIAPConsts.BILLING_REQUEST_API_VERSION, API_VERSION);
			request.putString(RCatIAPConsts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addParams(request);
			try {
				// A blocking call. The returned bundle holds the immediate response code and the
				// id that the later broadcast will carry.
				Bundle response = mService.sendBillingRequest(request);
				RCatIAPConsts.ResponseCode responseCode = RCatIAPConsts.ResponseCode.valueOf(
						response.getInt(RCatIAPConsts.BILLING_RESPONSE_RESPONSE_CODE, -1));
				mRequestId = response.getLong(RCatIAPConsts.BILLING_RESPONSE_REQUEST_ID, -1);
				if (responseCode == RCatIAPConsts.ResponseCode.RESULT_OK) {
					// Stored before responseReceived runs, so CheckBillingSupported can take its
					// own entry out again there.
					mSentRequests.put(mRequestId, this);
				}
				responseReceived(responseCode);
			} catch (RemoteException e) {
				Log.e(TAG, "Billing service failed: " + e);
				// After a remote failure this request gets no code at all. Clearing mService makes
				// the next run bind again.
				mService = null;
			}
		}

		/**
		 * A hook for subclasses to add their own keys; the base adds none.
		 */
		void addParams(Bundle request) {
		}

		/** The service's immediate answer: a request it refused gets no later response code. */
		void responseReceived(RCatIAPConsts.ResponseCode responseCode) {
			// Example: RESULT_OK waits for the broadcast, while RESULT_SERVICE_UNAVAILABLE goes to
			// responseCodeReceived right away. Either way the request hears one code.
			if (responseCode != RCatIAPConsts.ResponseCode.RESULT_OK) {
				responseCodeReceived(responseCode);
			}
		}

		/**
		 * Does nothing by default, so GetPurchaseInformation and ConfirmNotifications ignore their
		 * codes.
		 */
		void responseCodeReceived(RCatIAPConsts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		private final String mProductType;

		CheckBillingSupported(String productType) {
			super("CHECK_BILLING_SUPPORTED");
			mProductType = productType;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(RCatIAPConsts.BILLING_REQUEST_ITEM_TYPE, mProductType);
		}

		@Override
		void responseReceived(RCatIAPConsts.ResponseCode responseCode) {
			// Its immediate answer is final: the request drops its own entry, so a later broadcast
			// for that id finds nothing.
			mSentRequests.remove(mRequestId);
			// Only RESULT_OK counts as supported. Every other code, RESULT_SERVICE_UNAVAILABLE
			// included, reports false for this product type.
			RCatResponseHandler.checkBillingSupportedResponse(responseCode == RCatIAPConsts.ResponseCode.RESULT_OK, mProductType);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String productType, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(RCatIAPConsts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(RCatIAPConsts.BILLING_REQUEST_ITEM_TYPE, mProductType);
			request.putString(RCatIAPConsts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		@Override
		void responseCodeReceived(RCatIAPConsts.ResponseCode responseCode) {
			RCatResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		void addParams(Bundle request) {
			request.putLong(RCatIAPConsts.BILLING_REQUEST_NONCE, RCatSecurity.generateNonce());
		}

		@Override
		void responseCodeReceived(RCatIAPConsts.ResponseCode responseCode) {
			RCatResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Built for each notify broadcast with a single id; its response code is ignored.
	 */
	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			super("GET_PURCHASE_INFORMATION");
			mNotifyIds = notifyIds;
		}

		@Override
		void addParams(Bundle request) {
			request.putLong(RCatIAPConsts.BILLING_REQUEST_NONCE, RCatSecurity.generateNonce());
			request.putStringArray(RCatIAPConsts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
		}
	}

	/**
	 * Built by purchaseStateChanged with every notification id from one broadcast.
	 */
	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			super("CONFIRM_NOTIFICATIONS");
			mNotifyIds = notifyIds;
		}

		@Override
		void addParams(Bundle request) {
			request.putStringArray(RCatIAPConsts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
		}
	}
}
