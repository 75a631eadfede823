/*
 * The contract of the object SellatoView uses to track the current view type, each type's mode and
 * state, the stored layout parameters, and the size to measure to. SellatoView calls
 * storeLayoutParameters once when it is built and getSellatoViewSize in onMeasure. On a
 * changeFrame command it calls getViewTypeFromString and setCurrentViewType, then postViewChange
 * when the named view is not in the Prepared state.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewGroup;

import org.json.JSONObject;

import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

public interface ISellatoViewHandler {
	public boolean applySellatoView(boolean isReload, Activity targetActivity, ViewGroup.LayoutParams params);
	public boolean postViewChange(SellatoViewType viewType);
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately);
	public boolean prepareView(SellatoViewType viewType, boolean showImmediately, JSONObject viewOptions);
	public boolean setCurrentViewType(SellatoViewType viewType);
	public boolean showView(SellatoViewType viewType);
	public boolean showView(SellatoViewType viewType, JSONObject viewOptions);
	public void removeSellatoViewFromActivity();
	public void storeLayoutParameters(ViewGroup.LayoutParams params);
	public Point getSellatoViewSize(SellatoViewType viewType, SellatoFrameType frameType, SellatoView parentView);
	public SellatoViewType getCurrentViewType();
	public SellatoViewMode getViewMode(SellatoViewType viewType);
	public SellatoViewModeState getViewModeState(SellatoViewType viewType);
	public SellatoViewType getViewTypeFromString(String viewTypeName);
}
