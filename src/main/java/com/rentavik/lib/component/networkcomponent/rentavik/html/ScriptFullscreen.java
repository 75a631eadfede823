/*
 * Content of the fullscreen activity for script and URL creatives. The constructor builds the web
 * view through WebViewFactory and loads one of three ways: the HTML content when the URL is null,
 * a GET for redirect creatives, or a POST otherwise. If a show time is set, it schedules the
 * activity's finish. The lifecycle calls go to the factory's lifecycle object, and onDestroy
 * cancels the timer, removes the stored parameters and clears sIsShowing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.util.Utils;

/**
 * The fullscreen activity's content for script and URL creatives: loads the creative as the
 * banner adaptor does, closes the activity after the show time and, when it ends, lets the next
 * script fullscreen ad launch.
 */
public class ScriptFullscreen implements IActivityLifeCycleAware {

    public static final int IMPLEMENTATION_ID = 1;

    /** True from a script fullscreen ad's launch until its activity ends. */
    public static volatile boolean sIsShowing;

    private final String mUrl;
    private final WebViewFactory mViewHolder;
    private final IActivityLifeCycleAware mLifecycle;
    /**
     * Bound to the main looper, so the timed finish runs on the UI thread whatever thread built
     * this object.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ScriptFullscreen(final Activity activity, String url, FullscreenParams.ScriptsParams params) {
        mUrl = url;
        mViewHolder = new WebViewFactory(activity, params.getResponseData(), params.getFullResponseData());
        mViewHolder.createViews(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLifecycle = mViewHolder.getLifecycle();
        // A null URL matches how RentavikFullscreenConfiguration stores HTML content. A non-null
        // URL needs the response data to pick GET or POST.
        if (url == null) {
            mViewHolder.loadContent(params.getHtmlContent());
        } else if (Utils.getDataTypeByCode(params.getResponseData().getDataType())
                == CreativeDataType.CreativeDataType_redirect) {
            mViewHolder.loadUrl(url);
        } else {
            // A null post body is passed as null rather than an empty array.
            mViewHolder.postUrl(url, params.getDataToPost() == null ? null
                    : Utils.getParamsBytes(params.getDataToPost()));
        }
        // A show time of 0 or less schedules nothing, and the ad stays until it is closed.
        if (params.getInterstitialShowtime() > 0) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, params.getInterstitialShowtime() * 1000L);
        }
    }

    public View getView() {
        return mViewHolder.getView();
    }

    public void onResume(Activity activity) {
        mLifecycle.onResume(activity);
    }

    public void onPause(Activity activity) {
        mLifecycle.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        // Removing the timer first keeps a pending finish from running after the activity is gone.
        // Clearing sIsShowing last lets the next script fullscreen ad launch only after this one's
        // resources are released.
        mHandler.removeCallbacksAndMessages(null);
        mLifecycle.onDestroy(activity);
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrl);
        sIsShowing = false;
    }

    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return mLifecycle.onKey(activity, keyCode, event);
    }
}
