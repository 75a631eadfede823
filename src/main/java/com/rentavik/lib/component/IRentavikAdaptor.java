/*
 * Contract between the host and one ad network's adaptor. The host sets the listener and passes
 * the response, view id and layout parameters resolver as a map under the KEY_ constants, then
 * asks for a banner view or precaches and shows a fullscreen ad. For fullscreen ads,
 * isAllowedToLaunch, beforeLaunch, getIntent and onActivityNotFound are called in that order by
 * the launcher.
 */
package com.rentavik.lib.component;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * An ad network adaptor: it turns one ad server response into a banner view or a fullscreen ad.
 * The host sets the listener and the view parameters, then asks for the ad.
 */
public interface IRentavikAdaptor {

    /** View parameter: the ad server response, a {@link com.rentavik.lib.network.beans.ResponseBean}. */
    String KEY_RESPONSE = "response";
    /** View parameter: the id of the ad view, an Integer. */
    String KEY_VIEW_ID = "viewId";
    /** View parameter: the {@link LayoutParamsResolver} for the ad's views. */
    String KEY_LAYOUT_PARAMS_RESOLVER = "layoutParamsResolver";

    /**
     * Tells whether the adaptor produces an inline banner view or a fullscreen ad.
     */
    enum RentavikAdType {
        BANNER_AD_TYPE,
        INTERSTITIAL_AD_TYPE
    }

    /** Gives the layout parameters of the ad's views. */
    interface LayoutParamsResolver {
        ViewGroup.LayoutParams resolveParameters();
    }

    /** Takes the response and view settings; throws IllegalArgumentException when one is missing. */
    void setViewParameters(Map<String, ?> viewParameters);

    void setAdaptorListener(IRentavikAdaptorListener listener);

    String getNetworkName();

    RentavikAdType getAdType();

    boolean supports(String format);

    View getNewAd();

    View precacheAd();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();

    /** The intent that starts the fullscreen activity of this ad. */
    Intent getIntent();

    /**
     * When this is false the launcher starts nothing and only logs that another fullscreen ad is
     * showing.
     */
    boolean isAllowedToLaunch();

    /** Called right before the fullscreen activity is started. */
    void beforeLaunch();

    void onActivityNotFound(String msg);

    ITrackClickResponseHandler getResponseHandler();

    void resume();

    void destroy();
}
