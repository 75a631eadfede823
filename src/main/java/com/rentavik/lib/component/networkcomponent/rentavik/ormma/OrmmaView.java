/*
 * ORMMA ad web view. Its script calls expand, close, hide and show on "ormmaview", and each call
 * is posted to the UI thread. Expand and close are done only when the listener agrees, and they
 * switch the layout params between the saved size and MATCH_PARENT. Hide and show always change
 * visibility and then tell the listener.
 */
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
    /**
     * Null while collapsed. While expanded it holds the width and height to restore, so a second
     * expand is ignored and a close without an expand does nothing.
     */
    private int[] mCollapsedSize;

    public OrmmaView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "ormmaview");
    }

    public void setListener(DefaultOrmmaListener listener) {
        mListener = listener;
    }

    /** Fills the parent; the view keeps its own layout params, of the type its parent takes. */
    void expand() {
        // The listener is asked only when the view is collapsed. The view must already have layout
        // params, since they are read right away.
        if (mCollapsedSize == null && mListener.onExpand()) {
            ViewGroup.LayoutParams params = getLayoutParams();
            mCollapsedSize = new int[] {params.width, params.height};
            // For example, params of 320 by 50 store [320, 50] and become MATCH_PARENT in both
            // directions. Calling setLayoutParams again makes the view lay out anew.
            params.width = params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    void close() {
        // If the listener refuses, the size stays saved, so a later close can still restore it.
        if (mCollapsedSize != null && mListener.onExpandClose()) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = mCollapsedSize[0];
            params.height = mCollapsedSize[1];
            setLayoutParams(params);
            mCollapsedSize = null;
        }
    }

    void hide() {
        // The visibility changes first, and the listener is told afterwards, every time, even when
        // the view is already hidden.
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
            // JavaScript interface calls arrive off the UI thread, so each one is posted to the
            // view before its layout or visibility is touched.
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
