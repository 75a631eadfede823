package com.rentavik.lib.component.networkcomponent.rentavik.ormma;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Web view for ORMMA rich media ads. The ad's script calls expand, close, hide and show on the
 * "ormmaview" object; each is passed to the listener and, where it agrees, done on the view.
 */
public class OrmmaView extends WebView {

    private DefaultOrmmaListener mListener = new DefaultOrmmaListener();
    private ViewGroup.LayoutParams mCollapsedParams;

    public OrmmaView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "ormmaview");
    }

    public void setListener(DefaultOrmmaListener listener) {
        mListener = listener;
    }

    void expand() {
        if (mCollapsedParams == null && mListener.onExpand()) {
            mCollapsedParams = getLayoutParams();
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    void close() {
        if (mCollapsedParams != null && mListener.onExpandClose()) {
            setLayoutParams(mCollapsedParams);
            mCollapsedParams = null;
        }
    }

    void hide() {
        setVisibility(View.GONE);
        mListener.onHide();
    }

    void show() {
        setVisibility(View.VISIBLE);
        mListener.onShow();
    }

    /** Called from the ad's script, off the main thread. */
    private class Bridge {

        @JavascriptInterface
        public void expand() {
            post(new Runnable() {
                public void run() {
                    OrmmaView.this.expand();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(new Runnable() {
                public void run() {
                    OrmmaView.this.close();
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            post(new Runnable() {
                public void run() {
                    OrmmaView.this.hide();
                }
            });
        }

        @JavascriptInterface
        public void show() {
            post(new Runnable() {
                public void run() {
                    OrmmaView.this.show();
                }
            });
        }
    }
}
