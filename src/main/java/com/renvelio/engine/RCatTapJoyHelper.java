/*
 * Connects the Tapjoy SDK and relays point results to native code. initialize opens the Tapjoy
 * connection and creates a single helper instance. getTapPoints and spendTapPoints hand that
 * instance to the SDK as the callback target. The point callbacks store the reported currency and
 * total, then forward the total to the native methods. Display-ad and featured-app callbacks are
 * empty.
 */
package com.renvelio.engine;

import android.util.Log;
import android.view.View;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class RCatTapJoyHelper implements 
TapjoyDisplayAdNotifier, 
TapjoyFeaturedAppNotifier, 
TapjoyNotifier, 
TapjoySpendPointsNotifier {
	

	/*********************************************************************
	 * Native Methods
	 *********************************************************************/
	// Complete SpendingPoints
	private static native void nativeSpendOnComplete(int point);
	
	// Complete UpdatingPoints
	private static native void nativeUpdateOnComplete(int point);
	
	// OnFailed
	private static native void nativeOnFailed(String error);
		
	
	/*********************************************************************
	 * Java Methods
	 *********************************************************************/
	private static final String TAG = "RCatTapJoyHelper";
	/**
	 * Set only by initialize. Every later initialize call replaces it.
	 */
	private static RCatTapJoyHelper instance = null;
	
	private String currency_name = null;
	private int point_total = 0;
	
	/*********************************************************************
	 * java <-> native
	 *********************************************************************/
	static void initialize(String appID, String secretKey) {
		// Opens the connection before creating the helper; getTapjoyConnectInstance in the methods
		// below depends on this call having run.
		TapjoyConnect.requestTapjoyConnect(RCatGameActivity.getContext(), appID, secretKey);
		instance = new RCatTapJoyHelper();
	}
	
	/**
	 * Logs an error when initialize has not run, but still returns null, which is then passed to
	 * the SDK as the callback.
	 */
	private static RCatTapJoyHelper getInstance() {
		
		if (instance == null) {
			Log.e(TAG, "----------------------------------------");
			Log.e(TAG, "ERROR -- call requestTapjoyConnect before any other Tapjoy methods");
			Log.e(TAG, "----------------------------------------");
		}
		
		return instance;
	}
	
	static void showOfferWall() {
		// Uses the SDK's connection directly and needs no helper instance.
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
	
	static void actionComplete(String actionID) {
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionID);
	}
	
	static void getTapPoints() {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints( getInstance() );
	}
	  
	static void spendTapPoints(int value) {
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(value, getInstance());
	}
    
	@Override
	public void getDisplayAdResponse(View view) {
		
	}


	@Override
	public void getDisplayAdResponseFailed(String error) {

	}
	
	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp) {

	}

	@Override
	public void getFeaturedAppResponseFailed(String error) {

	}
	
	/**
	 * Both point callbacks overwrite the same two fields, so they hold whichever response arrived
	 * last.
	 */
	@Override
	public void getSpendPointsResponse(String currency, int pointTotal) {
		this.currency_name = currency;
		this.point_total = pointTotal;
		nativeSpendOnComplete(this.point_total);
	}


	/**
	 * Spend and update failures both go to nativeOnFailed, so the native side gets only the error
	 * text and cannot tell which request failed.
	 */
	@Override
	public void getSpendPointsResponseFailed(String error) {
		nativeOnFailed(error);
	}
	
	@Override
	public void getUpdatePoints(String currency, int pointTotal) {
		this.currency_name = currency;
		this.point_total = pointTotal;
		nativeUpdateOnComplete(this.point_total);
	}


	@Override
	public void getUpdatePointsFailed(String error) {
		nativeOnFailed(error);
	}
}
