/*
 * Adapts the Amazon in-app purchasing library to the engine's IRCatIAPHelper interface. init wraps
 * the engine observer in an RCatAmazonPurchasingObserver and registers that wrapper with
 * PurchasingManager. Item data and purchase requests then go straight to PurchasingManager, and
 * their results come back through the wrapper. init must run before restoreTransactions or
 * onDestroy, because both use the wrapper it creates.
 */
package com.renvelio.engine;

import android.app.Activity;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Set;

public class RCatIAPHelperAmazon implements IRCatIAPHelper 
	{
	private static final String TAG = RCatIAPHelperAmazon.class.getSimpleName();
	private RCatAmazonPurchasingObserver mRCatAmazonPurchasingObserver = null;
	
	
	@Override
	public void init(final IRCatIAPObserver iAPObserver)
		{
		mRCatAmazonPurchasingObserver = new RCatAmazonPurchasingObserver();
		mRCatAmazonPurchasingObserver.registerObserver(iAPObserver);
		PurchasingManager.registerObserver(mRCatAmazonPurchasingObserver);
		}


	@Override
	public void requestProductsInfo(final Set<String> productsSetId)
		{
		PurchasingManager.initiateItemDataRequest(productsSetId);
		}


	@Override
	public void buyProduct(RCatProductData.RCatProductInfo productInfo)
		{
		PurchasingManager.initiatePurchaseRequest(productInfo.getProductId());
		}


	@Override
	public void restoreTransactions()
		{
		// Restore is answered by the wrapper observer itself; no request is sent to
		// PurchasingManager.
		mRCatAmazonPurchasingObserver.onPurchaseRestored();
		}


	@Override
	public void onDestroy(Activity activity)
		{
		mRCatAmazonPurchasingObserver.unregisterAllObservers();
		}

	@Override
	public void onStart(Activity activity)
		{
		}


	@Override
	public void onStop(Activity activity)
		{
		}


	@Override
	public void initVerificationServer(String serverUrl)
		{
		}
	}
