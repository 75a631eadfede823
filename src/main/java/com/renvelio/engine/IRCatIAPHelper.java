/*
 * Contract for an in-app purchase backend. init registers the IRCatIAPObserver that receives every
 * result. Activity lifecycle calls are forwarded here, and product queries, purchases and restores
 * report back through the observer.
 */
package com.renvelio.engine;

import android.app.Activity;

import java.util.Set;

public interface IRCatIAPHelper {
	public void init(IRCatIAPObserver observer);
	public void onStart(Activity activity);
	public void onStop(Activity activity);
	public void onDestroy(Activity activity);
	public void requestProductsInfo(Set<String> productsIds);
	public void buyProduct(RCatProductData.RCatProductInfo productInfo);
	public void restoreTransactions();
	public void initVerificationServer(String url);
}
