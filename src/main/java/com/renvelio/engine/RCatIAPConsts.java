/*
 * A stateless constants holder. The two enums turn the integers the store sends into typed values,
 * and the strings name the intent actions, extras and bundle keys that the billing code exchanges
 * with the store. The order of each enum is part of the protocol: an entry's ordinal is its
 * numeric code, so inserting or reordering entries changes what every received number means.
 */
package com.renvelio.engine;

/**
 * Names and codes of the store's in-app billing protocol (version 2): the service to bind, the
 * request bundle keys, the broadcasts the store answers with, and their codes.
 */
public class RCatIAPConsts {

	/** Answer codes, in the store's numbering (the ordinal). */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** A code the store does not define counts as RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// For example, 4 gives RESULT_ITEM_UNAVAILABLE, while -1 or 7 give RESULT_ERROR
			// instead of an ArrayIndexOutOfBoundsException.
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	/** Purchase states, in the store's numbering (the ordinal). */
	public enum PurchaseState {
		/**
		 * RCatPurchaseDatabase stores these ordinals in its state column, so rows already written
		 * depend on this order too.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** A state the store does not define counts as CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// For example, 2 gives REFUNDED and 3 gives CANCELED, so an unknown state is never
			// taken for a purchase.
			return index < 0 || index >= values.length ? CANCELED : values[index];
		}
	}

	/**
	 * The intent action and package used to bind the store's billing service.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// Broadcasts from the store
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	/**
	 * Extra keys read from the store's broadcasts.
	 */
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// Requests to the store's billing service
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	/**
	 * Keys of the bundle the service returns for a request.
	 */
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}
