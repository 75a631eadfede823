/*
 * Places and sizes the single SellatoView.instance. It keeps a list of view modes, the last
 * requested view type, the last layout params and cached display margins. applySellatoView chooses
 * the host activity through SellatoView.framehandler, resolves the params and posts
 * ApplySellatoViewRunnable to the UI thread. That runnable either updates an attached view or adds
 * it as content. getSellatoViewSize scales fixed base sizes by density, or derives a fullscreen
 * size from display metrics minus margins measured once the content view has been laid out. The
 * show, prepare and postViewChange methods here all return false.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

public class SellatoBasicViewHandler implements ISellatoViewHandler {
	/**
	 * Seeded in the constructor with one mode per listed type; lookups return the first entry
	 * whose type matches, or null.
	 */
	protected ArrayList<SellatoViewMode> _viewModes = null;
	protected SellatoViewType _lastRequestedView = SellatoViewType.None;
	
	/**
	 * Last non-null params passed in; calls that pass null reuse them, as the frame handler's
	 * Banner reapply does.
	 */
	private ViewGroup.LayoutParams _storedLayoutParams = null;
	/**
	 * Created lazily as (-1,-1), meaning neither axis is measured yet; each axis is filled at most
	 * once.
	 */
	private Point _measuredDisplayMargins = null;
	
	public SellatoBasicViewHandler() {
		_viewModes = new ArrayList<SellatoViewMode>();
		_viewModes.add(new SellatoViewMode(SellatoViewType.None, false));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Banner, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Interstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.CustomInterstitial, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.FeaturedGames, true));
		_viewModes.add(new SellatoViewMode(SellatoViewType.Animated, true));
	}
	
	public boolean applySellatoView(boolean isReload, Activity targetActivity, ViewGroup.LayoutParams params) {
		// Change activity and remove old views if target activity does not match to current activity
		if (targetActivity != null && targetActivity != SellatoView.framehandler.getCurrentActivity()) {
			this.removeSellatoViewFromActivity();
			SellatoView.framehandler.setCurrentActivity(targetActivity);
		}
		else {
			// With no target or the same target, the current activity is used, and it may still be
			// null.
			targetActivity = SellatoView.framehandler.getCurrentActivity();
		}
		
		ViewGroup.LayoutParams newParams = null;
		// Passed params replace the stored ones even on a reload, so later null calls pick them
		// up.
		if (params != null) 
			newParams = this._storedLayoutParams = params;
		else
			newParams = this._storedLayoutParams;

		// Attachment is sampled here on the calling thread; the runnable acts on this snapshot,
		// not on the state at run time.
		boolean isAddedToView = SellatoView.instance.getParent() != null;
		// A reload ignores both passed and stored params for this call and fills the parent with
		// zero margins.
		if (isReload)
			newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		
		if (isReload) {
			((FrameLayout.LayoutParams)newParams).leftMargin = 0;
			((FrameLayout.LayoutParams)newParams).rightMargin = 0;
			((FrameLayout.LayoutParams)newParams).topMargin = 0;
			((FrameLayout.LayoutParams)newParams).bottomMargin = 0;
		}
		
		// Returns false when there is no current activity, or when no params were ever stored and
		// this is not a reload. True only means the change was posted.
		if (newParams != null && SellatoView.framehandler.getCurrentActivity() != null) 
			SellatoView.framehandler.getCurrentActivity().runOnUiThread(new ApplySellatoViewRunnable(targetActivity, newParams, isAddedToView));
		else {
			Log.d("Sellato", "Trying to add view without LayoutParams, skipping.");
			return false;
		}
		
		return true;
	}
	
	public boolean postViewChange(SellatoViewType viewType) {
		return false;
	}
	
	public boolean prepareView(SellatoViewType viewType, boolean isReload) {
		return false;
	}
	
	public boolean prepareView(SellatoViewType viewType, boolean isReload, JSONObject viewOptions) {
		return false;
	}
	
	/**
	 * Returns true only when the type differs from the last one; repeating the same type returns
	 * false and changes nothing.
	 */
	public boolean setCurrentViewType(SellatoViewType viewType) {
		if (viewType != this._lastRequestedView) {
			this._lastRequestedView = viewType;
			return true;
		}
		
		return false;
	}
	
	public boolean showView(SellatoViewType viewType) {
		return false;
	}
	
	public boolean showView(SellatoViewType viewType, JSONObject viewOptions) {
		return false;
	}
	
	public void removeSellatoViewFromActivity() {
		ViewGroup currentParent = (ViewGroup)SellatoView.instance.getParent();
		if (currentParent != null)
			currentParent.removeView(SellatoView.instance);
	}
	
	public void storeLayoutParameters(ViewGroup.LayoutParams params) {
		this._storedLayoutParams = params;
	}
	
	/**
	 * Scales from 0 to 1 around the view's measured centre while fading in, both over 1000 ms.
	 * Fill-after keeps the view at full size and opacity. Before measurement the pivot is (0,0),
	 * the top-left corner.
	 */
	public AnimationSet getSellatoViewAppearAnimation(SellatoView view) {
		if (view == null) return null;

		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, view.getMeasuredWidth()/2, view.getMeasuredHeight()/2);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);
        
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnimation);
        animSet.addAnimation(alphaAnimation);
        
		return animSet;
	}
	
	/**
	 * A null view or type yields (0,0), as do frame types not handled in the switch.
	 */
	public Point getSellatoViewSize(SellatoViewType viewType, SellatoFrameType frameType, SellatoView parentView) {
		if (parentView == null || viewType == null)
			return new Point(0,0);
		
		Point retPoint = null;
		
		View rootContainerView = parentView.getRootView().findViewById(android.R.id.content);
		Resources resources = parentView.getRootView().getContext().getResources();
		retPoint = new Point(0,0);
		
		// Get sizes for specific frameTypes
		switch (frameType) {
		// Base sizes are 310x50 for Banner and 234x122 for the corners, scaled to pixels by
		// getOnScreenDimensions.
		case Banner: retPoint = this.getOnScreenDimensions(310, 50, rootContainerView, resources); break;
		case Fullscreen: retPoint = this.getFullscreenDimensions(rootContainerView, resources); break;
		case CornerTopLeft:
		case CornerTopRight:
		case CornerBottomRight:
		case CornerBottomLeft: retPoint = this.getOnScreenDimensions(234,122, rootContainerView, resources); break;
		}
		
		// Overwrites that happen on specific ViewTypes
		if (viewType == SellatoViewType.Banner && frameType != SellatoFrameType.Fullscreen)
			retPoint = this.getOnScreenDimensions(310, 50, rootContainerView, resources);
		
		// Along with the Banner override above, this sets priorities. A Banner view in
		// CornerTopLeft gets 310x50, not 234x122, and a Fullscreen frame always gets the
		// fullscreen size.
		if (frameType == SellatoFrameType.Fullscreen)
			retPoint = this.getFullscreenDimensions(rootContainerView, resources);
		
		return retPoint;
	}
	
	public SellatoViewType getCurrentViewType() {
		return this._lastRequestedView;
	}
	
	public ViewGroup.LayoutParams getStoredLayoutParameters() {
		return this._storedLayoutParams;
	}
	
	public SellatoViewMode getViewMode(SellatoViewType viewType) {
		for (SellatoViewMode viewMode : this._viewModes) {
			if (viewMode.type == viewType)
				return viewMode;
		}
		
		return null;
	}
	
	public SellatoViewModeState getViewModeState(SellatoViewType viewType) {
		for (SellatoViewMode viewMode : this._viewModes) {
			if (viewMode.type == viewType)
				return viewMode.state;
		}
		
		return null;
	}

	public SellatoViewType getViewTypeFromString(String viewTypeName) {
		for (SellatoViewMode viewMode : this._viewModes)
			if (viewMode.type.toString().equals(viewTypeName)) return viewMode.type;
		
		return null;
	}
	
	/**
	 * Example: a portrait display of 1080x1920 with a laid-out content view of 1080x1794 gives
	 * margins of 0 and 126, so the result is 1080x1794. Before layout, both margins are 0 and the
	 * full display size is returned.
	 */
	private Point getFullscreenDimensions(View rootContainerView, Resources resources) {
    	Point rootViewDimensions = this.getRootViewDimensions(rootContainerView);
    	
		// Display size minus the measured margins taken by system decorations
		int width = resources.getDisplayMetrics().widthPixels - getMeasuredDisplayMargins(rootContainerView, new Point(rootViewDimensions.x, rootViewDimensions.y)).x;
		int height = resources.getDisplayMetrics().heightPixels - getMeasuredDisplayMargins(rootContainerView, new Point(rootViewDimensions.x, rootViewDimensions.y)).y;
		
		return new Point(width, height);
	}
	
	private Point getMeasuredDisplayMargins(View rootContainerView, Point rootViewDimensions) {
		if (rootContainerView == null || rootViewDimensions == null)
			return new Point(0,0);
		
		if (_measuredDisplayMargins == null)
			_measuredDisplayMargins = new Point(-1, -1);
		
		Resources resources = rootContainerView.getContext().getResources();
		
		// An axis is recorded only once and only after layout. Later calls reuse the first values
		// even if the display metrics change.
		if (rootContainerView.getHeight() > 0 && _measuredDisplayMargins.y < 0) {
			_measuredDisplayMargins.y = (resources.getDisplayMetrics().heightPixels - rootViewDimensions.y);
		}
		
		if (rootContainerView.getWidth() > 0 && _measuredDisplayMargins.x < 0) {
			_measuredDisplayMargins.x = (resources.getDisplayMetrics().widthPixels - rootViewDimensions.x);
		}
		
		// Until both axes are known, no margin is applied at all.
		if (_measuredDisplayMargins.y >= 0 && _measuredDisplayMargins.x >= 0) {
			return _measuredDisplayMargins;
		}
		else
			return new Point(0,0);
	}
	
	private Point getOnScreenDimensions(int baseWidth, int baseHeight, View rootContainerView, Resources resources) {
		// Scale base size by display density and the JavaScript scaling factor
		int width = (int)Math.round(baseWidth * resources.getDisplayMetrics().density * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		int height = (int)Math.round(baseHeight * resources.getDisplayMetrics().density * SellatoProperties.SELLATO_JS_SCALINGFACTOR);
		
	    return new Point(width, height);
	}
	
	/**
	 * Orients the content view's size to match the display: the larger side is the height unless
	 * the display is landscape. Example: a 1080x1794 view on a 1920x1080 landscape display gives
	 * 1794 wide and 1080 high. An unlaid-out view gives (0,0).
	 */
	private Point getRootViewDimensions(View rootContainerView) {
		if (rootContainerView == null)
			return new Point(0,0);
		
		if (rootContainerView.getHeight() <= 0 || rootContainerView.getWidth() <= 0)
			return new Point(0,0);
		
		int finalWidth = 0, finalHeight = 0;
		
    	Resources resources = rootContainerView.getContext().getResources();
    	
    	// By default, make root container view sizes from root container view itself (not necessarily fullscreen size)
    	finalHeight = Math.max(rootContainerView.getHeight(), rootContainerView.getWidth());
    	finalWidth = Math.min(rootContainerView.getHeight(), rootContainerView.getWidth());
    	
    	if (resources.getDisplayMetrics().heightPixels < resources.getDisplayMetrics().widthPixels) {
    		finalHeight = Math.min(rootContainerView.getHeight(), rootContainerView.getWidth());
    		finalWidth = Math.max(rootContainerView.getHeight(), rootContainerView.getWidth());
    	}

    	return new Point(finalWidth, finalHeight);
	}
	
	/**
	 * Runs on the UI thread. An already attached view only gets new params and stays in its
	 * current parent.
	 */
	private class ApplySellatoViewRunnable implements Runnable {
		private Activity _targetActivity = null;
		private ViewGroup.LayoutParams _targetLayoutParams = null;
		private boolean _isAddedToView = false;
		
		public ApplySellatoViewRunnable(Activity targetActivity, ViewGroup.LayoutParams targetLayoutParams, boolean isAddedToView) {
			this._targetActivity = targetActivity;
			this._targetLayoutParams = targetLayoutParams;
			this._isAddedToView = isAddedToView;
		}
		
		public void run() {
			if (_isAddedToView) {
				SellatoView.instance.setLayoutParams(_targetLayoutParams);
			}
			else {
				_targetActivity.addContentView(SellatoView.instance, _targetLayoutParams);
			}
		}
	}
}
