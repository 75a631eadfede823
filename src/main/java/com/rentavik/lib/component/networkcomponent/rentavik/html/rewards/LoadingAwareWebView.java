package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingBarView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;

/**
 * WebView that shows a loading bar while its pages load.
 *
 */
@SuppressLint("SetJavaScriptEnabled")
class LoadingAwareWebView extends WebView implements View.OnTouchListener {

	private FrameLayout mProgressDialogLayout;
	boolean mUserActive;
	/**
	 * Stays true until the first onPageFinished.
	 */
	boolean mFirstTimeLoad = true;

	LoadingAwareWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setOnTouchListener(this);
	}

	void createLoadingBar(Context context) {
		mProgressDialogLayout = new LoadingBarView(context);
		addView(mProgressDialogLayout);
	}

	void hideLoadingBar() {
		if (null != mProgressDialogLayout){
			removeView(mProgressDialogLayout);
			mProgressDialogLayout = null;
		}
	}

	/**
	 * Currently using this method to trap the user interaction with the
	 * WebView to ensure that the progress dialog doesn't intercept the content
	 * load after the user has clicked "back" or a link etc
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		// Any touch marks the user active for the rest of this view's life, which suppresses the
		// loading bar for later navigations.
		mUserActive = true;
		return super.onInterceptTouchEvent(motionevent);
	}
	
	/**
	 * Requests focus on touch down or up if the view doesn't have it yet.
	 */
	public boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getAction()) {

		// Falls through on purpose: both down and up request focus.
		case MotionEvent.ACTION_DOWN:
			
		case MotionEvent.ACTION_UP:
			if (!view.hasFocus()) {
				view.requestFocus();
			}
			break;
		default:
			break;
		}

		// Returning false lets the WebView still handle the touch.
		return false;
	}
	
	 
	@Override
	public void setWebViewClient(WebViewClient client) {
		// Every client is wrapped, so the loading bar logic runs whatever client the caller sets.
		super.setWebViewClient(new WebClient(client));
	}


	private class WebClient extends WebViewClientWrapper {

		
		
		WebClient(WebViewClient client){
			super(client);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// hideLoadingBar does nothing when no bar is attached.
			if (!mUserActive || mProgressDialogLayout != null) {
				hideLoadingBar();
			}

			mFirstTimeLoad = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The bar is shown for the first load and for loads the user did not cause. An
			// existing bar is removed first, so at most one is attached.
			if (!mUserActive || mFirstTimeLoad) {
				hideLoadingBar();
				createLoadingBar(view.getContext());
			}
		}
	}

}
