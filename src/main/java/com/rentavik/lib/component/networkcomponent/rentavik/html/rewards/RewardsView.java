/*
 * Web view for the rewards page. loadRewards wraps the markup through the content provider, and
 * every .js request the page makes is intercepted. The background thread that asks for a script
 * waits, up to SCRIPT_TIMEOUT, for the content provider to deliver it through resourceLoaded. The
 * two threads meet in mLoadedScripts under its monitor. The page's "rewardsNative" object posts
 * hide, show and close requests to the UI thread.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the rewards page with the rewards bridge script. The page's scripts come through the
 * JavaScript cache; the bridge calls "rewardsNative" to hide or show the native controls and to
 * close the window.
 */
public class RewardsView extends LoadingAwareWebView implements JavaScriptCache.IResourceListener,
		IActivityLifeCycleAware {

	/** How long a page's script request waits for the cache, in ms. */
	private static final long SCRIPT_TIMEOUT = 10000;

	private final RewardsContentProvider mContentProvider;
	/**
	 * Guarded by its own monitor: resourceLoaded fills it and notifies, and loadScript waits on it
	 * and removes what it takes.
	 */
	private final Map<String, String> mLoadedScripts = new HashMap<String, String>();
	private INativeControlListener mNativeControlListener;

	public RewardsView(Context context) {
		super(context);
		mContentProvider = new RewardsContentProvider(context, this);
		addJavascriptInterface(new Bridge(), "rewardsNative");
		setWebViewClient(new WebViewClient() {

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Only URLs ending exactly in .js are served from the cache, so a script URL with
				// a query string loads normally. Returning null also lets every other request load
				// normally.
				return url.endsWith(".js") ? loadScript(url) : null;
			}
		});
	}

	public void setNativeControlListener(INativeControlListener listener) {
		mNativeControlListener = listener;
	}

	/** Shows the rewards markup with the bridge script in its head. */
	public void loadRewards(String rewardsMarkup) {
		loadDataWithBaseURL(null, mContentProvider.prepareWrappedContent(rewardsMarkup), "text/html", "utf-8", null);
	}

	/** Ends the activity that shows the rewards. */
	public void closeWindow() {
		stopLoading();
		// Only an activity can be finished. With any other context, loading stops and the view
		// stays.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	/** Runs on the web view's network thread, which may wait for the cache. */
	WebResourceResponse loadScript(String url) {
		// The script is requested before the lock is taken, so a delivery that comes back at once
		// can still store its result and notify.
		mContentProvider.loadRewardsBridge(url);
		String script;
		synchronized (mLoadedScripts) {
			// A fixed deadline means the wait never runs past 10000 ms in total, even when the
			// thread wakes up on a notify for some other URL.
			long end = System.currentTimeMillis() + SCRIPT_TIMEOUT;
			while (!mLoadedScripts.containsKey(url) && System.currentTimeMillis() < end) {
				try {
					mLoadedScripts.wait(end - System.currentTimeMillis());
				} catch (InterruptedException e) {
					break;
				}
			}
			// The script is removed once taken, so a later request for the same URL waits for a
			// new delivery. An interrupt or timeout leaves null here.
			script = mLoadedScripts.remove(url);
		}
		// A missing script is served as an empty script, so the page gets a response either way.
		return new WebResourceResponse("text/javascript", "utf-8", new ByteArrayInputStream(
				(script == null ? "" : script).getBytes(StandardCharsets.UTF_8)));
	}

	public void resourceLoaded(String url, String content) {
		synchronized (mLoadedScripts) {
			// notifyAll wakes every waiting request, and each one checks whether its own URL has
			// arrived.
			mLoadedScripts.put(url, content);
			mLoadedScripts.notifyAll();
		}
	}

	public void onResume(Activity activity) {
		onResume();
	}

	public void onPause(Activity activity) {
		onPause();
	}

	public void onDestroy(Activity activity) {
		// The content provider is released before the web view itself is destroyed.
		mContentProvider.destroy();
		destroy();
	}

	public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
			goBack();
			return true;
		}
		return false;
	}

	/** The native controls around the rewards view. */
	public interface INativeControlListener {
		void hide();

		void show();
	}

	/** Called by the bridge script, off the main thread. */
	private class Bridge {

		@JavascriptInterface
		public void hideNativeControls() {
			// JavaScript interface methods run off the UI thread, so each call is posted to the
			// view's UI thread before it touches the listener or the activity.
			post(new Runnable() {
				public void run() {
					mNativeControlListener.hide();
				}
			});
		}

		@JavascriptInterface
		public void showNativeControls() {
			post(new Runnable() {
				public void run() {
					mNativeControlListener.show();
				}
			});
		}

		@JavascriptInterface
		public void closeWindow() {
			post(new Runnable() {
				public void run() {
					RewardsView.this.closeWindow();
				}
			});
		}
	}
}
