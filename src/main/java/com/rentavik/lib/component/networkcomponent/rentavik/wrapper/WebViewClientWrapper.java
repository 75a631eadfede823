/*
 * Forwards the six WebViewClient callbacks it overrides to a wrapped client, so a subclass can
 * take over one of them and call super to keep the wrapped behaviour. Callbacks not overridden
 * here fall back to WebViewClient's own defaults and never reach the wrapped client.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes every web view callback on to the wrapped client; subclasses add their own handling.
 */
public class WebViewClientWrapper extends WebViewClient {

    private final WebViewClient mClient;

    public WebViewClientWrapper(WebViewClient client) {
        mClient = client;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        mClient.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The wrapped client's answer decides whether the web view loads the URL itself (false) or
        // leaves it to the app (true).
        return mClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return mClient.shouldInterceptRequest(view, url);
    }
}
