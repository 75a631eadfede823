/*
 * Tracks one view mode's display type and its preparation state, which moves from Initialized
 * through Preparing to Prepared. Entering Preparing on a preparable mode starts a 45-second timer;
 * if the state is still Preparing when it fires, the state drops back to Initialized. Reaching
 * Prepared cancels that timer. setState and the timer task lock the same instance.
 */
package com.sellato.android.discovery;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SellatoViewMode {
	public static enum SellatoViewType {
		None,
		Interstitial,
		CustomInterstitial,
		Banner,
		FeaturedGames,
		Animated;
		
		@Override
		public String toString()
		{
			// Yields the lowercased constant name, so FeaturedGames becomes "featuredgames".
			return this.name().toString().toLowerCase();
		}
	}
	
	public static enum SellatoViewModeState {
		Initialized,
		Preparing,
		Prepared
	}
	
	public static enum SellatoCornerPosition {
		TopLeft,
		TopRight,
		BottomRight,
		BottomLeft;
		
		@Override
		public String toString()
		{
			// Each constant has its own case, so this initial value only matters as a fallback.
			String posString = "corner-bl";
			switch(this) {
				case TopLeft:
					posString = "corner-tl";
					break;
				case TopRight:
					posString = "corner-tr";
					break;
				case BottomRight:
					posString = "corner-br";
					break;
				case BottomLeft:
					posString = "corner-bl";
					break;				
			}		
			
			return posString;
		}
	}
		
	public SellatoViewType type = null;
	public SellatoViewModeState state = null;
	public boolean preparable = false;
	
	private boolean _showImmediately = false;
	private Timer _resetPreparingTimer = null;		
	
	public SellatoViewMode(SellatoViewType type, boolean isPreparable)
	{
		this.type = type;
		this.preparable = isPreparable;
		state = SellatoViewModeState.Initialized;
		
		// Modes that cannot be prepared start out ready to show.
		if (preparable == false)
			state = SellatoViewModeState.Prepared;

	}
	
	private void purgeTimer() 
	{
		if (_resetPreparingTimer != null) {
			_resetPreparingTimer.purge();
			_resetPreparingTimer = null;
		}
	}
	
	public synchronized boolean setState(SellatoViewModeState state)
	{
		boolean stateChanged = false;
		// Setting the current state again returns false and leaves any running timer alone.
		if (this.state != state) {
			if (preparable) {
				// See if we need to setup timers for resetting
				if (state == SellatoViewModeState.Preparing && _resetPreparingTimer == null) {
					Log.d("Sellato", "Starting reset timer!");
					
					_resetPreparingTimer = new Timer();
					// The delay is in milliseconds: 45 * 1000 = 45000, or 45 seconds.
					_resetPreparingTimer.schedule(new ResetPreparingStateTask(), 45 * 1000);
				}
				else if (state == SellatoViewModeState.Prepared && _resetPreparingTimer != null) {
					Log.d("Sellato", "Canceling reset timer!");
					_resetPreparingTimer.cancel();
					purgeTimer();
				}
			}
			
			this.state = state;
			stateChanged = true;
		}
		
		return stateChanged;
	}
	
	public boolean shouldShowImmediatelyAfterPrepare() {
		return _showImmediately;
	}
	
	public void showImmediatelyAfterPrepare(boolean showImmediately) {
		_showImmediately = showImmediately;
	}
		
	private class ResetPreparingStateTask extends TimerTask {
		@Override
		public void run() {
			synchronized (SellatoViewMode.this) {
				// A Prepared state set before the timer fires means this task changes nothing.
				if (state == SellatoViewModeState.Preparing) {
					if (preparable)
						state = SellatoViewModeState.Initialized;
					else state = SellatoViewModeState.Prepared;
					
					Log.d("Sellato", "Resetting Preparing state!");
					_resetPreparingTimer.cancel();
					// Clearing the field lets a later move to Preparing start a fresh timer.
					purgeTimer();
				}
			}
		}
	}
}
