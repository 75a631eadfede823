package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service (billing API 2), which the app binds to. It
 * supports billing and answers every purchase unpaid: the buyer cancels. Only a test's own call to
 * setPaid lets the next purchase of a product be paid; the store then notifies the app and sends
 * the purchase information unsigned, since no store key is here. Answers go out as broadcasts to
 * the requesting package. The methods it was asked for are kept in requests.
 */
public class MarketBillingService extends Service {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	public final List<String> requests = new ArrayList<String>();
	private final Set<String> mPaid = new HashSet<String>();
	/** Paid orders by notification id. */
	private final LinkedHashMap<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
	private long mNextId = 1;

	private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	/** A test's own call: the next purchase of this product is paid. */
	public void setPaid(String productId) {
		mPaid.add(productId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Bundle answer(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		long requestId = mNextId++;
		int responseCode = RESULT_OK;
		requests.add(method);
		// No PURCHASE_INTENT comes back in the answer bundle here. The real service returns the
		// pending intent of its checkout screen for the app to start, while this stub settles the
		// purchase at once by broadcasts.
		if ("REQUEST_PURCHASE".equals(method)) {
			String productId = request.getString("ITEM_ID");
			if (mPaid.remove(productId)) {
				String notificationId = "notification." + requestId;
				mOrders.put(notificationId, order(notificationId, "order." + requestId, productId, packageName,
						request.getString("DEVELOPER_PAYLOAD")));
				sendResponseCode(packageName, requestId, RESULT_OK);
				sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
						.putExtra("notification_id", notificationId));
			} else {
				sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
			}
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			JSONArray orders = new JSONArray();
			for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
				if (mOrders.containsKey(notificationId)) {
					orders.put(mOrders.get(notificationId));
				}
			}
			sendPurchaseStateChanged(packageName, request.getLong("NONCE"), orders);
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			sendPurchaseStateChanged(packageName, request.getLong("NONCE"), new JSONArray(mOrders.values()));
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			sendResponseCode(packageName, requestId, RESULT_OK);
		} else if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			responseCode = RESULT_DEVELOPER_ERROR;
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private JSONObject order(String notificationId, String orderId, String productId, String packageName,
			String developerPayload) {
		try {
			// Every order here is PURCHASED; no canceled or refunded state is ever sent, as the
			// real store can send.
			return new JSONObject().put("notificationId", notificationId).put("orderId", orderId)
					.put("productId", productId).put("packageName", packageName)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", PURCHASED)
					.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendResponseCode(String packageName, long requestId, int responseCode) {
		sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	/** The signed data goes out with an empty signature: the stand-in holds no store key. */
	private void sendPurchaseStateChanged(String packageName, long nonce, JSONArray orders) {
		String signedData;
		try {
			signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
	}
}
