/*
 * Decorator over the host's adaptor listener that forwards every event unchanged except clicks. By
 * default only the first click is forwarded and later ones are dropped, while setAlwaysTrack(true)
 * forwards every click.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.IRentavikAdaptorListener;

/**
 * Passes the adaptor's events on to the host's listener. Clicks go on only once, unless every click
 * is to be tracked.
 */
class OneClickTrackWrapper implements IRentavikAdaptorListener {

    private final IRentavikAdaptorListener mListener;
    /**
     * Can be changed at any time. Turning it off after a click has gone through stops all later
     * clicks.
     */
    private boolean mAlwaysTrack;
    private boolean mClickTracked;

    OneClickTrackWrapper(IRentavikAdaptorListener listener) {
        mListener = listener;
    }

    void setAlwaysTrack(boolean alwaysTrack) {
        mAlwaysTrack = alwaysTrack;
    }

    @Override
    public void onClick(String networkName, int viewId) {
        // For example, with alwaysTrack false, three clicks forward one onClick. With it true, all
        // three are forwarded, and the flag is set either way.
        if (mAlwaysTrack || !mClickTracked) {
            mClickTracked = true;
            mListener.onClick(networkName, viewId);
        }
    }

    @Override
    public void didLoad(String networkName, boolean isInterstitial) {
        mListener.didLoad(networkName, isInterstitial);
    }

    @Override
    public void failedToLoad(String networkName, boolean isInterstitial, String message) {
        mListener.failedToLoad(networkName, isInterstitial, message);
    }

    @Override
    public void onExpand(String networkName, boolean userInitiated) {
        mListener.onExpand(networkName, userInitiated);
    }

    @Override
    public void onCollapse(String networkName) {
        mListener.onCollapse(networkName);
    }

    @Override
    public void onHide(String networkName) {
        mListener.onHide(networkName);
    }

    @Override
    public void onShow(String networkName) {
        mListener.onShow(networkName);
    }
}
