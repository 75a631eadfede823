/*
 * Moves SellatoView between frames in the current activity. changeFrame queues a
 * SellatoFrameChangeRunner on the UI thread and then passes the type to the base handler. The
 * runner compares the request with _lastRequestedFrame, and when the last frame was Fullscreen it
 * first finishes that activity. It then detaches the view (None), launches
 * SellatoFullscreenActivity (Fullscreen), or reattaches the view at a corner. For every frame
 * except Fullscreen it reports the transition to SellatoView.webapp.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;

public class SellatoNativeFrameHandler extends SellatoBasicFrameHandler {
	
	/**
	 * Runs on the UI thread because it adds, removes and lays out views and starts activities.
	 */
	private class SellatoFrameChangeRunner implements Runnable {
		private SellatoFrameChangeRunner(SellatoFrameType frameStage) {
			_frameType = frameStage;
		}
		private SellatoFrameType _frameType = null;
		
		@Override
		public void run() {
			boolean isFullscreenShown = false;
			if(_frameType != null && _currentActivity != null) {
				// A repeated request for the same frame changes nothing, but is still reported as
				// done below.
				if(_lastRequestedFrame != _frameType) { 
					if(_lastRequestedFrame == SellatoFrameType.Fullscreen) {
						finishFullscreenActivity();
					}
				
					switch(_frameType) {
						case None:
							setNoneFrame();
							break;
							
						case Fullscreen:
							setFullscreenFrame();
							isFullscreenShown = true;
							break;
							
						case Banner:
							setBannerFrame();
							break;
							
						case CornerTopRight:
					    // All four corners share one path, and setAnimatedFrame picks the gravity
					    // from the type.
					    case CornerTopLeft:	
						case CornerBottomRight:
						case CornerBottomLeft:
							setAnimatedFrame(_frameType);
							break;
					}
				}
			}
			// Fullscreen transitions are reported by the fullscreen activity itself
			if(_frameType != null && isFullscreenShown == false)
				SellatoView.webapp.reportFrameTransitionDone(_frameType);
		}	
	}
	
	/**
	 * Finishes only when the root view belongs to SellatoFullscreenActivity, yet returns true
	 * whenever a root view exists.
	 */
	private boolean finishFullscreenActivity() {
		boolean success = false;
		Log.d("Sellato", "Finishing fullscreen activity");
		View rootView = SellatoView.instance.getRootView().findViewById(android.R.id.content); // the decor view's own context is no activity
		if(rootView != null) {
			Activity activity = (Activity)rootView.getContext();
			if(activity != null && activity instanceof SellatoFullscreenActivity) {
				ViewGroup viewParent = (ViewGroup)SellatoView.instance.getParent();
				if(viewParent != null) {
					// This clears every child of the parent, not only SellatoView, before the
					// activity finishes.
					viewParent.removeAllViews();
				}
				else {
					Log.d("Sellato", "Cannot remove SellatoView from parent!");
				}
				activity.finish();
				activity.overridePendingTransition(0, 0);
			}
			success = true;
		}
		return success;
	}
	
	private void setNoneFrame() {

		// The relayout is requested only when leaving a different frame, and the view is detached
		// in either case.
		if(_lastRequestedFrame != SellatoFrameType.None) {
			SellatoView.instance.requestLayout();
		}
		
		SellatoView.viewhandler.removeSellatoViewFromActivity();
		
	}
	
	private void setBannerFrame() {
		
	}
	
	private void setAnimatedFrame(SellatoFrameType frameStage) {
		// The view is placed with 1x1 layout params and zero margins, and only the gravity varies.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
		
		params.bottomMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;
		params.leftMargin = 0;
		
		switch(frameStage) {
			case CornerTopLeft:
				params.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			
			case CornerTopRight:
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			
			case CornerBottomRight:
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			
			case CornerBottomLeft:
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
				
			// Callers pass only corner types here, so this branch covers any other type with
			// bottom-left placement.
			default:
				params.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
		}
		
		SellatoView.viewhandler.applySellatoView(false, null, params);
	}
	
	private void setFullscreenFrame() {
		SellatoView.viewhandler.removeSellatoViewFromActivity();
		// The intent takes its context from the view's root, while _currentActivity starts it;
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-activity context.
		Intent sellatoIntent = new Intent(SellatoView.instance.getRootView().getContext(), SellatoFullscreenActivity.class);
		sellatoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_currentActivity.startActivity(sellatoIntent);
	}
	
	@Override
	public boolean changeFrame(SellatoFrameType frameStage) {
		boolean success = false;
		
		// Returns false and queues nothing for a null type or when no activity is set. If this is
		// called on the UI thread, runOnUiThread runs the runner at once, before
		// super.changeFrame.
		if(frameStage != null && _currentActivity != null) {
			success = true;
			_currentActivity.runOnUiThread(new SellatoFrameChangeRunner(frameStage));
			super.changeFrame(frameStage);
		}
		
		return success;
	}
	
	@Override
	public boolean initFrameHandler(Activity activity) {
		// Only delegates to the base handler.
		return super.initFrameHandler(activity);
	}
}
