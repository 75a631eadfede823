package com.tapjoy;

/**
 * Stand-in for the Tapjoy client's featured app listener. The stand-in serves no featured apps,
 * so nothing calls it.
 */
public interface TapjoyFeaturedAppNotifier {

	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApp);

	void getFeaturedAppResponseFailed(String error);
}
