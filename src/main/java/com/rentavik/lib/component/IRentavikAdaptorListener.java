/*
 * Callbacks through which an adaptor reports loading, clicks, expand and collapse, and hide and
 * show of its ad, each tagged with the network's name.
 */
package com.rentavik.lib.component;

/**
 * Receives what happens to an adaptor's ad. isInterstitial is true for the fullscreen (precache and
 * launch) paths.
 */
public interface IRentavikAdaptorListener {

    void didLoad(String networkName, boolean isInterstitial);

    void failedToLoad(String networkName, boolean isInterstitial, String message);

    /** The ad view with the given id was clicked. */
    void onClick(String networkName, int viewId);

    void onExpand(String networkName, boolean userInitiated);

    void onCollapse(String networkName);

    void onHide(String networkName);

    void onShow(String networkName);
}
