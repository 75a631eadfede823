/*
 * Building a SellatoView fills the static instance, listener, web app bridge, and view and frame
 * handlers, replacing any left from an earlier view, so the package reaches the view built most
 * recently. Page loads go through SellatoWebViewClient: sellato URLs are parsed into a command and
 * run here, YouTube and generic links start an outside activity, and any other URL loads in place.
 * Sizing and the back key depend on the handlers' current view type and frame.
 */
package com.sellato.android.discovery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sellato.android.discovery.ISellatoFrameHandler.SellatoFrameType;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewModeState;
import com.sellato.android.discovery.SellatoViewMode.SellatoViewType;
import com.sellato.android.discovery.SellatoWebApp.SellatoUrlCommand;
import com.sellato.android.discovery.SellatoWebApp.SellatoUrlPrefix;

/**
 * The WebView that runs the Sellato web app. The web app is driven with javascript: calls
 * (SellatoWebApp) and answers with sellato://<command>?<parameters> URLs:
 * loadComplete; changeFrame?frame=<frame>&view=<view>; scalingFactor?value=<factor>.
 * Frame and view names are those of SellatoFrameType and SellatoViewType.toString.
 */
public class SellatoView extends WebView {
	public static SellatoView instance = null;
	public static SellatoNativeViewHandler viewhandler = null;
	public static SellatoNativeFrameHandler framehandler = null;
	public static SellatoWebApp webapp = null;
	public static ISellatoViewListener listener = null;

	public SellatoView(Activity activity, ISellatoViewListener viewListener) {
		super(activity);
		instance = this;
		listener = viewListener;
		webapp = new SellatoWebApp();
		viewhandler = new SellatoNativeViewHandler();
		framehandler = new SellatoNativeFrameHandler();
		// The frame handler receives the activity before any frame change arrives from the web
		// app.
		framehandler.initFrameHandler(activity);
		// The banner frame re-applies the stored params: by default the view sits bottom centre.
		viewhandler.storeLayoutParameters(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// The web app needs JavaScript both to run and to answer the javascript: calls made to it.
		getSettings().setJavaScriptEnabled(true);
		// A transparent background lets the game show around the web content.
		setBackgroundColor(Color.TRANSPARENT);
		setWebViewClient(new SellatoWebViewClient());
	}

	/**
	 * The size comes from the current view and frame, not from the parent's measure specs.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Point size = viewhandler.getSellatoViewSize(viewhandler.getCurrentViewType(), framehandler.getCurrentFrame(), this);
		// The parent's measure specs are ignored, so the view takes exactly the size the handler
		// returns.
		setMeasuredDimension(size.x, size.y);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In fullscreen the web app decides what back does (it closes the view with changeFrame).
		if (keyCode == KeyEvent.KEYCODE_BACK && framehandler.getCurrentFrame() == SellatoFrameType.Fullscreen) {
			webapp.reportHardwareKeyPressed("back");
			return true;
		}
		// Other keys, and back outside fullscreen, get the WebView's usual handling.
		return super.onKeyDown(keyCode, event);
	}

	private void runCommand(Uri uri) {
		String name = uri.getHost();
		SellatoUrlCommand command = null;
		for (SellatoUrlCommand urlCommand : SellatoUrlCommand.values())
			if (urlCommand.name().equalsIgnoreCase(name)) command = urlCommand;

		if (command == null) {
			Log.d("Sellato", "Unknown command: " + uri);
			return;
		}

		switch (command) {
			case loadComplete:
				// The page is driven only after it reports itself loaded: initWebApp runs first,
				// then processJavascriptCommandLog.
				webapp.initWebApp(this);
				webapp.processJavascriptCommandLog();
				break;

			case changeFrame:
				// An unknown or missing view name gives null here and leaves the current view type
				// as it was, while the frame still changes.
				SellatoViewType viewType = viewhandler.getViewTypeFromString(uri.getQueryParameter("view"));
				if (viewType != null)
					viewhandler.setCurrentViewType(viewType);
				framehandler.changeFrame(framehandler.getFrameTypeFromString(uri.getQueryParameter("frame")));
				// A view the web app names before it is prepared has just become ready.
				if (viewType != null && viewhandler.getViewModeState(viewType) != SellatoViewModeState.Prepared)
					viewhandler.postViewChange(viewType);
				break;

			case scalingFactor:
				// A missing or non-numeric value makes parseFloat throw; requestLayout runs
				// onMeasure again so the size is recomputed.
				SellatoProperties.SELLATO_JS_SCALINGFACTOR = Float.parseFloat(uri.getQueryParameter("value"));
				requestLayout();
				break;
		}
	}

	private class SellatoWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself.
			if (url.startsWith(SellatoUrlPrefix.Sellato.toString())) {
				runCommand(Uri.parse(url));
				return true;
			}
			// Links out of the ad (videos, web pages) open outside the app.
			if (url.startsWith(SellatoUrlPrefix.Youtube.toString()) || url.startsWith(SellatoUrlPrefix.Generic.toString())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK starts the outside viewer in a task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				return true;
			}
			// Returning false lets the WebView load any other URL in place.
			return false;
		}
	}
}
