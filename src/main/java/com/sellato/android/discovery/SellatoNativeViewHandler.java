/*
 * Prepares views through SellatoView.webapp and finishes them on the UI thread. prepareView stores
 * a show-immediately flag on the view mode and asks the webapp to prepare the view. postViewChange
 * posts a runner to the current activity. The runner marks the mode Prepared, shows the view if
 * the flag is set, and runs the Banner or Animated display step. It then notifies the listener and
 * clears the flag. showView asks the webapp for the change and marks the mode Prepared.
 */
package com.sellato.android.discovery;

import android.util.Log;
import android.view.animation.AnimationSet;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.SellatoWebApp.SellatoWebState;

public class SellatoNativeViewHandler extends SellatoBasicViewHandler {
	
	/**
	 * Each step in run() looks the view mode up again and skips the step when the mode is null.
	 */
	private class SellatoPostViewChangeRunner implements Runnable {
		private SellatoViewType _viewType = null; 
		
		public SellatoPostViewChangeRunner(SellatoViewType viewType) {
			_viewType = viewType;
		}
		
		@Override
		public void run() {
			// The state is set and logged only on the first transition to Prepared.
			if(getViewMode(_viewType) != null && getViewMode(_viewType).state != SellatoViewModeState.Prepared) {
				Log.d("Sellato", "View: '" + _viewType.toString() + "' prepared");
				getViewMode(_viewType).setState(SellatoViewModeState.Prepared);
			}
			// Showing goes back through showView, so the webapp gets a change request as well.
			if(getViewMode(_viewType) != null && getViewMode(_viewType).shouldShowImmediatelyAfterPrepare()) {
				showView(_viewType);
				SellatoView.instance.requestLayout();
				Log.d("Sellato", "Showed view in postViewChange");
			}
			
			// Only Banner and Animated have a display step here, and the other types only get the
			// listener event.
			switch(_viewType) {
				case Interstitial:
					break;
				case Banner:
					showBannerView();
					break;
				case CustomInterstitial:
					break;
				case Animated:
					showAnimatedView();
					break;
				case FeaturedGames:
					break;
			}
			
			sendViewReadyEvent(_viewType);
			
			// The flag is cleared last because showBannerView and showAnimatedView read it in the
			// switch above. A later prepare starts without it unless it asks again.
			if(getViewMode(_viewType) != null && getViewMode(_viewType).shouldShowImmediatelyAfterPrepare()) {
				getViewMode(_viewType).showImmediatelyAfterPrepare(false);
			}
		}
		
	}
	
	
	@Override
	public boolean postViewChange(SellatoViewType viewType) {
		boolean success = false;
		// Fails without queuing anything when there is no type or the frame handler has no current
		// activity.
		if(viewType != null && SellatoView.framehandler.getCurrentActivity() != null) {
			success = true;
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new SellatoPostViewChangeRunner(viewType));
		}
		return success;
	}
	
	@Override
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately) {
		return prepareView(viewType, showImmediately, null);
	}
	
	@Override
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately, JSONObject options) {
		boolean success = false;
		if(viewType != null) {
			success = true;
			
			// if this has been called with true, then always true
			if(getViewMode(viewType).shouldShowImmediatelyAfterPrepare() == false)
				getViewMode(viewType).showImmediatelyAfterPrepare(showImmediately);
			
			// Recorded before the request, so the last requested view is set even if preparation
			// never completes.
			_lastRequestedView = viewType;
			SellatoView.webapp.requestViewPreparation(viewType, options);
		}
		return success;
	}
	
	@Override
	public boolean showView(SellatoViewType viewType) {
		return showView(viewType, null);
	}
	
	@Override
	public boolean showView(SellatoViewType viewType, JSONObject options) {
		boolean success = false;
		
		// Requests are refused while the webapp is still initializing, and the caller gets false.
		if(viewType != null && SellatoView.webapp.getWebState() != SellatoWebState.Initializing) {
			success = true;
			_lastRequestedView = viewType;
			SellatoView.webapp.requestViewChange(viewType, options);
			if(getViewMode(viewType) != null)
				getViewMode(viewType).setState(SellatoViewModeState.Prepared);
			else
				Log.d("Sellato", "ViewMode with viewType: " + viewType.toString() + " is NULL");
		}
		return success;
	}
	
	private boolean showBannerView() {
		boolean shownImmediately = false;
		if(getViewMode(SellatoViewType.Banner) != null && getViewMode(SellatoViewType.Banner).shouldShowImmediatelyAfterPrepare()) {
			shownImmediately = true;
			// The view is measured first so that the size check below uses fresh dimensions.
			SellatoView.instance.onMeasure(1, 1);
			
			AnimationSet showAnimation = getSellatoViewAppearAnimation(SellatoView.instance);
			// The appear animation starts only when both measured sizes are positive. A zero width
			// or height skips it and logs the sizes.
			if(showAnimation != null && SellatoView.instance.getMeasuredWidth() > 0 && SellatoView.instance.getMeasuredHeight() > 0) {
				SellatoView.instance.startAnimation(showAnimation);
			}
			else {
				Log.d("Sellato", "Animations not showing because dimensions are: " + SellatoView.instance.getMeasuredWidth() + ", " + SellatoView.instance.getMeasuredHeight());
			}
		}
		return shownImmediately;
	}
	
	private boolean showAnimatedView() {
		boolean shownImmediately = false;
		
		if(getViewMode(SellatoViewType.Animated) != null && getViewMode(SellatoViewType.Animated).shouldShowImmediatelyAfterPrepare()) {
			shownImmediately = true;
			// Unlike the banner, the animated view is only measured and gets no animation here.
			SellatoView.instance.onMeasure(1, 1);
		}
		
		return shownImmediately;
	}
	
	private void sendViewReadyEvent(SellatoViewType viewType) {
		// With no listener set, no event is sent, and each view type maps to its own ready
		// callback.
		if(SellatoView.listener != null) {
			switch(viewType) {
				case Interstitial:
					SellatoView.listener.onInterstitialReady();
					break;
				case CustomInterstitial:
					SellatoView.listener.onCustomInterstitialReady();
					break;
				case Banner:
					SellatoView.listener.onBannerReady();
					break;
				case FeaturedGames:
					SellatoView.listener.onFeaturedGamesReady();
					break;
				case Animated:
					SellatoView.listener.onAnimatedReady();
					break;
			}
		}
	}
}
