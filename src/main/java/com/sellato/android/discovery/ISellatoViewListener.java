/*
 * There is one callback per view type and each takes no arguments, so an implementation learns
 * only which kind of view became ready.
 */
package com.sellato.android.discovery;

/**
 * Told when a view asked for with ISellatoViewHandler.prepareView is prepared and can be shown.
 */
public interface ISellatoViewListener {
	public void onInterstitialReady();
	public void onCustomInterstitialReady();
	public void onBannerReady();
	public void onFeaturedGamesReady();
	public void onAnimatedReady();
}
