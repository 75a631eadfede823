/*
 * Makes SellatoView.instance the whole content of this activity and tells the web app when the
 * fullscreen frame is showing. onResume gives the view fill-parent params and sets it as content
 * only if it has no parent. Gaining focus reports the Fullscreen transition and disables default
 * key handling.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class SellatoFullscreenActivity extends Activity {
	    @Override
	    protected void onResume() {
	    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	    	params.topMargin = 0;
	    	params.leftMargin = 0;
	    	if (SellatoView.instance != null) {
	    		SellatoView.instance.setLayoutParams(params);
	    		
	    		// A view still attached elsewhere keeps its parent, since setting it as content
	    		// would fail.
	    		if (SellatoView.instance.getParent() == null) {
	    			this.setContentView(SellatoView.instance);
	    		}
	    	}
	    	
            super.onResume();
	    }
	    
	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        if (hasFocus) {
	            Log.d("Sellato", "SellatoFullscreenActivity got focus, Reporting frameTransition to JavaScript");
	            SellatoView.webapp.reportFrameTransitionDone(ISellatoFrameHandler.SellatoFrameType.Fullscreen);
	            setDefaultKeyMode(Activity.DEFAULT_KEYS_DISABLE);
	        }
	    }
}
