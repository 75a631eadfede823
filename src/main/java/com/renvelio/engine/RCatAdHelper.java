/*
 * Keeps no state of its own: everything after onCreate goes through the static
 * SellatoView.viewhandler, not through the view onCreate built. onCreate casts the activity to
 * ISellatoViewListener, so the activity must implement that interface.
 */
package com.renvelio.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sellato.android.discovery.ISellatoViewListener;
import com.sellato.android.discovery.SellatoProperties;
import com.sellato.android.discovery.SellatoView;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;

/**
 * Runs the Sellato web app in a SellatoView for the game activity, which is its listener: asks
 * for the interstitial and the featured games, and shows them when the activity hears they are
 * ready. The web app's address and this app's id come from the manifest meta-data.
 */
public class RCatAdHelper {

	private static final String TAG = "RCatAdHelper";
	private static final String WEBAPP_URL_KEY = "SELLATO_WEBAPP_URL";
	private static final String APPLICATION_ID_KEY = "SELLATO_APPLICATION_ID";

	public static void onCreate(Activity activity) {
		Bundle metaData = null;
		try {
			// GET_META_DATA is what makes the returned application info carry its meta-data
			// bundle.
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
			// The failure is only logged; no view is created and the application id is left as it
			// was.
			return;
		}
		// Stored in a static shared with the library, which replaces any earlier value.
		SellatoProperties.SELLATO_APPLICATION_ID = metaData.getString(APPLICATION_ID_KEY);
		new SellatoView(activity, (ISellatoViewListener)activity).loadUrl(metaData.getString(WEBAPP_URL_KEY));
	}

	/**
	 * Asks for each view not yet asked for. One stuck preparing is asked for again once its
	 * state has been reset.
	 */
	public static void onResume(Activity activity) {
		prepareView(SellatoViewType.Interstitial);
		prepareView(SellatoViewType.FeaturedGames);
	}

	public static void showInterstitial() {
		SellatoView.viewhandler.showView(SellatoViewType.Interstitial);
	}

	public static void showFeaturedGames() {
		SellatoView.viewhandler.showView(SellatoViewType.FeaturedGames);
	}

	private static void prepareView(SellatoViewType viewType) {
		// Only a view in the Initialized state is requested. A view that is Preparing, or in any
		// other state, is left alone, so repeated onResume calls send no duplicate requests.
		if (SellatoView.viewhandler.getViewModeState(viewType) == SellatoViewModeState.Initialized) {
			// The state moves to Preparing before the request goes out, so a call arriving
			// meanwhile sees Preparing and skips.
			SellatoView.viewhandler.getViewMode(viewType).setState(SellatoViewModeState.Preparing);
			SellatoView.viewhandler.prepareView(viewType, false);
		}
	}
}
