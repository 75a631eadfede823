package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the Tapjoy client's display ad listener. The stand-in serves no display ads, so
 * nothing calls it.
 */
public interface TapjoyDisplayAdNotifier {

	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
