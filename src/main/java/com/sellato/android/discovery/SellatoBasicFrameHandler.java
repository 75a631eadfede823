/*
 * Tracks which activity hosts the shared SellatoView and which frame it was last switched to, and
 * runs each frame switch on that activity's UI thread. An activity must first be set through
 * initFrameHandler or setCurrentActivity; until then changeFrame returns false. The posted runner
 * reapplies the view handler's stored layout for Banner and clears any running animation when
 * leaving for a non-Banner frame. It records the frame only after that, so getCurrentFrame reports
 * the last switch that actually ran.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.util.Log;

public class SellatoBasicFrameHandler implements ISellatoFrameHandler {
	protected Activity _currentActivity = null;
	protected SellatoFrameType _lastRequestedFrame = SellatoFrameType.None;

	public boolean changeFrame(SellatoFrameType frameType) {
		// A false return means nothing was posted and the recorded frame stays unchanged.
		if (frameType == null || this._currentActivity == null) return false;

		this._currentActivity.runOnUiThread(new SellatoBasicChangeFrameRunner(frameType));
		return true;
	}
	
	public Activity getCurrentActivity() {
		return this._currentActivity;
	}
	
	public SellatoFrameType getCurrentFrame() {
		return this._lastRequestedFrame;
	}
	
	/**
	 * Returns null when no constant's name matches, including for a null name.
	 */
	public SellatoFrameType getFrameTypeFromString(String frameTypeName) {
		for (SellatoFrameType frameType : SellatoFrameType.values())
			if (frameType.toString().equals(frameTypeName)) return frameType;
		
		return null;
	}
	
	public boolean initFrameHandler(Activity parentActivity) {
		if (parentActivity != null) {
			Log.d("Sellato", "Init successfull in frameHandler: "+this.getClass().toString());
			this._currentActivity = parentActivity;
			return true;
		}
		else
			return false;
	}
	
	public void setCurrentActivity(Activity activity) {
		if (activity != null)
			this._currentActivity = activity;
	}
	
	private class SellatoBasicChangeFrameRunner implements Runnable {
		private SellatoFrameType _frameType = null;
		public SellatoBasicChangeFrameRunner(SellatoFrameType frameToChange) {
			_frameType = frameToChange;
		}
		
		public void run() {
			if (_frameType != null) {
				// Reapply the stored layout params to the container
				if (_frameType == SellatoFrameType.Banner)
					SellatoView.viewhandler.applySellatoView(false, null, null);
			}
			
			// This compares against the frame recorded by the previous run, so it must happen
			// before the assignment below overwrites it.
			if (_frameType != _lastRequestedFrame) {
				// When changing from anything to another than Banner -> clear animation
				if (SellatoView.instance.getAnimation() != null && _frameType != SellatoFrameType.Banner) {
					Log.d("Sellato", "Clearing animation");
					SellatoView.instance.clearAnimation();
				}
			}
			
			_lastRequestedFrame = _frameType;
		}
	}
}
