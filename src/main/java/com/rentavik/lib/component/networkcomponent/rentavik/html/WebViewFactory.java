/*
 * Builds and loads the web view of a creative. createViews must run first, since every other
 * method uses the view it makes. ORMMA creatives get an OrmmaView, and all others get a plain
 * WebView with JavaScript on. getLifecycle wraps the same view for the activity's lifecycle and
 * back key.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.DefaultOrmmaListener;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

/**
 * Creates the web view of a creative (an {@link OrmmaView} for ORMMA creatives) and loads it.
 */
public class WebViewFactory {

    private final Context mContext;
    private final ResponseBean.ResponseData mResponseData;
    private WebView mWebView;

    public WebViewFactory(Context context, ResponseBean.ResponseData responseData, ResponseBean response) {
        mContext = context;
        mResponseData = responseData;
    }

    public void createViews(ViewGroup.LayoutParams params) {
        // Only the response data's type is read. The response itself is not kept.
        if (Utils.getDataTypeByCode(mResponseData.getDataType()) == CreativeDataType.CreativeDataType_ormma) {
            mWebView = new OrmmaView(mContext);
        } else {
            mWebView = new WebView(mContext);
            // OrmmaView turns JavaScript on in its own constructor, so only the plain view needs
            // it here.
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
        mWebView.setLayoutParams(params);
    }

    public View getView() {
        return mWebView;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

    /** Only an ORMMA view has an ORMMA listener. */
    public void setOrmmaListener(DefaultOrmmaListener listener) {
        // For a plain WebView the listener is ignored.
        if (mWebView instanceof OrmmaView) {
            ((OrmmaView) mWebView).setListener(listener);
        }
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void postUrl(String url, byte[] postData) {
        mWebView.postUrl(url, postData);
    }

    public void loadContent(String content) {
        // With a null base URL and no history URL, the content loads as a standalone page.
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    /**
     * Each call returns a new object, but all of them act on the same web view.
     */
    public IActivityLifeCycleAware getLifecycle() {
        return new IActivityLifeCycleAware() {

            public void onResume(Activity activity) {
                mWebView.onResume();
            }

            public void onPause(Activity activity) {
                mWebView.onPause();
            }

            public void onDestroy(Activity activity) {
                mWebView.destroy();
            }

            public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
                // Back goes to the previous page while there is one. Returning false otherwise
                // leaves the key to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }
                return false;
            }
        };
    }
}
