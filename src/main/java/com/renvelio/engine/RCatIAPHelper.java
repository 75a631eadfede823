/*
 * Bridges native code to a platform purchase helper supplied by the game activity, and keeps local
 * product counts in an RCatProductsInfo. Static entry points lazily build one shared instance on
 * first use. They then forward catalog setup, refresh, purchases and lifecycle events either to
 * the local product record or to the platform helper. The platform helper reports back through the
 * observer methods, which update local counts and call the native callbacks. On first creation a
 * preference flag decides whether past transactions must be restored; onPurchaseRestored sets that
 * flag so later launches skip the restore.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Map;

/**
Provides access to in-app billing.
 */
public class RCatIAPHelper implements IRCatIAPObserver {
	
    private RCatProductsInfo mProductsInfo;
    /**
     * Preference key marking that transactions have already been restored once.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    private static final String LOG_TEXT_KEY = "RCAT_IAP_HELPER_LOG_TEXT";
    private IRCatIAPHelper iapHelperInterface;

	public static final boolean SYNCHRONOUS_VERIFICATION = false;

	private static final String TAG = "RCatIAPHelper";
	private static RCatIAPHelper instance = null;
	private RCatIAPHelper(IRCatIAPHelper iapHelperInterface) {
		init(iapHelperInterface);
	}
	/**
	 * Hands this object to the platform helper as its observer, so the helper's callbacks land in
	 * the observer methods below.
	 */
	private void init(IRCatIAPHelper iapHelperInterface) {
		mProductsInfo = new RCatProductsInfo();
		this.iapHelperInterface = iapHelperInterface; 
		this.iapHelperInterface.init(this);    
	}
	/**
	 * Returns null when the activity supplies no platform helper. The instance is stored before
	 * restoreDatabase runs, so the nested getInstance call returns the same object instead of
	 * building another.
	 */
	private static RCatIAPHelper getInstance() {
		if (instance == null) {
			IRCatIAPHelper iapHelper = (IRCatIAPHelper)RCatGameActivity.getIAPHelper();
			if (iapHelper != null) {
				instance = new RCatIAPHelper(iapHelper);
				instance.restoreDatabase();
			} else {
				Log.e(TAG, "IAP HELPER NOT SUPPORTED FOR THIS PLATFORM");
			}
		}
		return instance;
	}
	public static Object getProductsInfo() {
		return RCatProductsInfo.getCatalog();
	}
	/**
	 *  Returns the number of consumable products that have not yet been processed.
	 */
	public static int getNotProcessedConsumables(final String productId) {
		RCatIAPHelper helper = getInstance();
		return helper.mProductsInfo.getQuantity(productId);
	}
	/**
	 * Starts the purchasing process for the specified product.
	 * @param productId product identifier;
	 */
	public static void buyProduct(final String productId) {
		// Unknown ids are logged and dropped before the helper is created or the platform is
		// contacted.
		RCatProductData.RCatProductInfo pi = RCatProductsInfo.getProductInfoById(productId);
		if (pi != null) {
			RCatIAPHelper helper = getInstance();
			helper.iapHelperInterface.buyProduct(pi);
		} else {
			Log.d(TAG, "[buyProduct] productId: " + productId + "not found");
		}
	}
	/**
	 * Consumes the given quantity of this product.
	 */
	public static boolean consumeProduct(String productId, int count) {
		RCatIAPHelper helper = getInstance();
		return helper.mProductsInfo.consumeItem(productId, count);
	}

	private static void updateProductDataOnComplete() {
		nativeUpdateProductDataOnComplete();
	}
	private static void updateProductDataOnFailed(String message) {
		nativeUpdateProductDataOnFailed(message);
	}
	private static native void nativeBuyProductOnCancelled(String productId, boolean userCancelled, String errorMessage); 
	private static native void nativeBuyProductOnComplete(String productId);
	private static native void nativeUpdateProductDataOnComplete();
	private static native void nativeUpdateProductDataOnFailed(String errorMessage);
	
	/**
	 * Passes the server address for purchase verification to the platform helper.
	 * @param serverUrl server address
	 */
	public static void initVerificationServer(final String serverUrl) {
		RCatIAPHelper helper = getInstance();
		helper.iapHelperInterface.initVerificationServer(serverUrl);
	}
	/**
	 * Returns true if the item is purchased.
	 */
	public static boolean isProductBought(final String productId) {
		RCatIAPHelper helper = getInstance();
		return helper.mProductsInfo.isItemBought(productId);
	}
	/**
	 * Initializes the store catalog from the given data.
	 */
	public static void initStoreWithData(byte []productsConfig) {
		RCatIAPHelper helper = getInstance();
		helper.mProductsInfo.initCatalog(productsConfig);
	}
	/**
	 *  Refreshes local product data and requests product info from the store.
	*/
	public static void refreshStore() {
		RCatIAPHelper helper = getInstance();
		// Local data is refreshed first, then the store is asked for info on every catalog id.
		helper.mProductsInfo.refresh();
		helper.iapHelperInterface.requestProductsInfo(RCatProductsInfo.getProductInfoIds());
	}
	public static void onStart(final Activity activity) {
		RCatIAPHelper helper = getInstance();
		helper.iapHelperInterface.onStart(activity);
	}
	public static void onStop(final Activity activity) {
		RCatIAPHelper helper = getInstance();
		helper.iapHelperInterface.onStop(activity);
	}
	public static void onDestroy(final Activity activity) {
		RCatIAPHelper helper = getInstance();
		// Local product data is torn down before the platform helper gets onDestroy.
		helper.mProductsInfo.onDestroy();
		helper.iapHelperInterface.onDestroy(activity);
	}
	private void restoreDatabase() {
		Activity activity = RCatGameActivity.getActivity(); 
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean isInitialized = preferences.getBoolean(DB_INITIALIZED, false);
		// The flag defaults to false, so restore is requested until a successful restore has
		// stored the flag; after that nothing is sent.
		if (!isInitialized) {
			RCatIAPHelper helper = getInstance();
			helper.iapHelperInterface.restoreTransactions();
		} 
	}
	/**
	 * Sets the platform specific IAP helper 
	 */
	public void setInterface(IRCatIAPHelper iapHelperInterface) {
		// Unlike the constructor, this does not call init on the new helper.
		this.iapHelperInterface = iapHelperInterface;
	}
	//IRCatIAPObserver interface implementation
	public void buyProductOnCancelled(String productId, boolean userCancelled, String errorMessage) {
		nativeBuyProductOnCancelled(productId, userCancelled, errorMessage); 
	}
	public void buyProductOnComplete(String productId, boolean shouldRegisterPurchase) {
		// When shouldRegisterPurchase is false, local counts stay unchanged and only native code
		// is told that the purchase completed.
		if (shouldRegisterPurchase) {
			mProductsInfo.purchaseProduct(productId);
		}                  
		nativeBuyProductOnComplete(productId);
	}
	public void onProductDataResponse(Map<String, RCatProductData.RCatItemInfo> productInfo) {
		// Only null counts as failure; an empty map is passed on as a successful response.
		if (productInfo == null) {
			updateProductDataOnFailed("error empty response");
		} else {
			RCatProductsInfo.onProductDataResponse(productInfo);
			updateProductDataOnComplete();
		}
	}
	public void onPurchaseRestored() {
		Activity activity = RCatGameActivity.getActivity();     
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putBoolean(DB_INITIALIZED, true);
		// commit writes synchronously, so the flag is stored before this returns.
		editor.commit();
	}
}
