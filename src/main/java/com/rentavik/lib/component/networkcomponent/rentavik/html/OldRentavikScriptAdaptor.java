/*
 * Ad adaptor that shows a script or web creative from the server response, either inline in a
 * wrapped web view or through a fullscreen activity. checkParameters reads the response first: it
 * decides fullscreen mode and stores the URL and the script data. getNewAd or precacheAd then
 * either posts a delayed launch message or builds the web view and posts a delayed load message.
 * The handler runs those messages later and loads a URL by GET or POST, or loads the script
 * content directly when there is no URL. The web client reports load results and stores the first
 * link clicked after a load in the shared UrlProvider, which the click response handler and the
 * fullscreen parameters both read.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.DefaultOrmmaListener;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

public final class OldRentavikScriptAdaptor extends AbstractRentavikAdaptor {
    
    /**
     * Passed to every listener callback and to the activity launcher, so that events are
     * attributed to this network.
     */
    public static final String NETWORK_NAME = "rentavikScript";
    
    /**
     * Values carried in Message.arg1 that tell the handler which delayed action to run.
     */
    static final int ACTION_HANDLE_AD = 0;
    static final int ACTION_HANDLE_INTERSTITIAL = 1;
    static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE = 2;
    
    private static final String TAG = "RentavikScriptAdaptor";
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    private ActivtyLauncher mActivityLauncher;
    private OneClickTrackWrapper mClickTrackWrapper;
    // true for interstitial, offer and rewards views
    boolean mIsFullscreen;
    /**
     * POST body for URL loads; it is set from the same response field as mScriptContent.
     */
    String mDataToPost;
    /**
     * Inline HTML that is loaded when no URL is given; beforeLaunch clears it once it has been
     * handed to the fullscreen parameters.
     */
    String mScriptContent;
    WebViewFactory mViewHolder;
    /**
     * Holds the current target URL; shared with WebClient and the click response handler, so all
     * of them see a URL that is replaced after a click.
     */
    UrlProvider mUrlProvider;
    
    public OldRentavikScriptAdaptor(Context context, String data) {
        super(context, data);
        // The tag includes the constructor data, so log lines from several instances can be told
        // apart.
        mTag = TAG + data;
    }
    
    /**
     * Offer walls and offer pages are forced to fullscreen. This only ever sets the flag to true,
     * so it never undoes an interstitial or offer flag.
     */
    private void configureByDataType() {
        if (isRewardsView()) {
            mIsFullscreen = true;
        }
    }

    private void createComponent() {
        // Uses mUrlProvider and mClickTrackWrapper, so it relies on checkParameters and
        // setAdaptorListener having already run.
        mViewHolder = new WebViewFactory(getContext(), getResponseData(), getFullResponse());
        mViewHolder.createViews(getLayoutParamsResolver().resolveParameters());
        // Always-track is enabled for plain web views and disabled for OrmmaView-based ones.
        mClickTrackWrapper.setAlwaysTrack(!(mViewHolder.getView() 
                                                                instanceof OrmmaView));
        mViewHolder.setWebViewClient(new WebClient(mUrlProvider));
        // Forwards ORMMA expand, collapse, hide and show events to the adaptor listener; expand
        // and collapse still run the default handling after notifying.
        mViewHolder.setOrmmaListener(new DefaultOrmmaListener() {

            @Override
            public boolean onExpand() {
                getAdaptorListener().onExpand(NETWORK_NAME, true);
                return super.onExpand();
            }

            @Override
            public boolean onExpandClose() {
                getAdaptorListener().onCollapse(NETWORK_NAME);
                return super.onExpandClose();
            }

            @Override
            public void onHide() {
                getAdaptorListener().onHide(NETWORK_NAME);
            }

            @Override
            public void onShow() {
                getAdaptorListener().onShow(NETWORK_NAME);
            }
           
        });
        
    }
    
    /**
     * Runs the delayed actions posted by getNewAd and precacheInterstitialAd on the looper of the
     * thread that created the adaptor; destroy sets it to null.
     */
    private Handler mHandler = new Handler() {

        private void postRequest(String url, String data) {
            byte[] bytes = null;
            if (data != null) {
                bytes = Utils.getParamsBytes(data);
            }
            
            // From Eclair on, the data is sent as a POST body; on older platforms it is appended
            // to the URL as a query string and loaded by GET instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                mViewHolder.postUrl(url, bytes);
            } else {
                mViewHolder.loadUrl(url + "?" + data);
            }
            
        }
        
        private void getRequest(String url) {
            mViewHolder.loadUrl(url);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages that arrive after destroy are dropped, because destroy has already cleared
            // the view holder.
            if (isDestroyed()){
                return;
            }
            
            String url;
            CreativeDataType dataType = Utils.getDataTypeByCode(getResponseData().getDataType());
            // Example: a banner with a URL and the redirect data type is loaded by GET; the same
            // URL with any other type gets mDataToPost as a POST body; with no URL, mScriptContent
            // is loaded as HTML.
            switch (msg.arg1) {
                case ACTION_HANDLE_AD:
                    url = mUrlProvider.getUrl();
                    if (url == null) {
                        mViewHolder.loadContent(mScriptContent);
                    } else {
                        if (CreativeDataType.CreativeDataType_redirect == dataType) {
                            getRequest(url);
                        } else {
                            postRequest(url, mDataToPost);
                        }
                    }
                    
                    break;
                case ACTION_HANDLE_INTERSTITIAL:
                    launchActivity();
                    break;
                case ACTION_HANDLE_INTERSTITIAL_PRECACHE:
                    // Precaching succeeds only for fullscreen ads; a banner reports failure with
                    // an empty message.
                    if (mIsFullscreen) {
                        getAdaptorListener().didLoad(NETWORK_NAME, true);
                    } else {
                    getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
                    }
                    break;
            }
            
        };
        
    };
   

    /**
     * Packs the response, post data, HTML content and show time into the parameters the fullscreen
     * activity reads; beforeLaunch stores them under the current URL.
     */
    private FullscreenParams createParametersObject() {
        FullscreenParams params = new FullscreenParams();
        FullscreenParams.ScriptsParams subParams = params.getScriptsParams();
        subParams.setFullResponseData(getFullResponse());
        subParams.setResponseData(mResponseData);
        subParams.setDataToPost(mDataToPost);
        subParams.setHtmlContent(mScriptContent);
        subParams.setInterstitialShowtime(mResponseData.getInterstitialShowtime());
        return params;
    }
    
    /**
     * Returns true if the creative data type is an offer wall or an offer page,
     * false otherwise.
     */
    private boolean isRewardsView() {
        CreativeDataType dataType = Utils.getDataTypeByCode(getResponseData().getDataType());
        return dataType == CreativeDataType.OfferWall
                || dataType == CreativeDataType.CreativeDataType_offerpage;
    }

    /** 
     * Sets mIsFullscreen value 
     */
    private void setFullscreen(ResponseBean.ResponseData responseData) {
        // Fullscreen when the interstitial flag equals 1, or otherwise when the response's offer
        // flag equals 1; a null flag counts as not set, because equals on null returns false.
        // Rewards data types then force the flag on.
        Integer isInterstitial = responseData.getIsInterstital();
        mIsFullscreen = Integer.valueOf(1).equals(isInterstitial);
        if (!mIsFullscreen) {
            Integer offer = getFullResponse().getOffer();
            mIsFullscreen = Integer.valueOf(1).equals(offer);
        }
        configureByDataType();
    }

    private ViewGroup wrapView(View view) {
        // Wraps the creative so that clicks reach the adaptor listener under this view id; borders
        // are turned off for OrmmaView content.
        ClickAwareWrapper clickerView = 
                new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        if (view instanceof OrmmaView) {
            clickerView.setBorderEnabled(false);
            LOG.logDebug(TAG, "wrapView - borders for OrmmaView based ads disabled");
        }
        clickerView.addView(view, getLayoutParamsResolver().resolveParameters());
        return clickerView;
    }
    
    /** Event when ad was loaded and before showing **/
    @Override
    public void beforeLaunch() {
        // Marks a script fullscreen ad as showing, so isAllowedToLaunch returns false on every
        // instance until the flag is cleared, as onActivityNotFound does.
        ScriptFullscreen.sIsShowing = true;
        FullscreenParams params = createParametersObject();
        RentavikFullscreenConfiguration
                .setFullscreenParams(mUrlProvider.getUrl(), params);
        // The HTML now lives in the stored parameters, so the adaptor drops its own copy.
        mScriptContent = null;
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    /** Check response parameters used for this adaptor */
    @Override
    protected void checkParameters(Map<String, ?> viewParameters) 
                                                                  throws IllegalArgumentException {
        super.checkParameters(viewParameters);
        ResponseBean.ResponseData responseData = getResponseData();
        setFullscreen(responseData);
        
        mUrlProvider = new UrlProvider(responseData.getUrl());
        // Script content and post data both come from the same response field; which one is used
        // depends on whether a URL exists.
        mScriptContent = responseData.getData();
        mDataToPost = responseData.getData();

        // Without a URL the script content is the only thing that can be loaded, so it is required
        // to be non-null in that case.
        if (mUrlProvider.getUrl() == null) {
            Utils.checkNotNull(mScriptContent, "Script content is null");
        }
        
    }
    
    @Override
    public void destroy() {
        super.destroy();
        if (null != mViewHolder) {
            // Ends the holder's lifecycle before the reference is dropped.
            mViewHolder.getLifecycle().onDestroy(null);
            mViewHolder = null;
        }
        mClickTrackWrapper = null;
        mHandler = null;
        mActivityLauncher = null;
    }
    
    /** 
     * Fullscreen ads:    {@link IRentavikAdaptor.RentavikAdType#INTERSTITIAL_AD_TYPE} <br> 
     * Other ads:         {@link IRentavikAdaptor.RentavikAdType#BANNER_AD_TYPE}
     */
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsFullscreen ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public Intent getIntent() {
        // Tells the fullscreen activity which implementation to run and the URL under which
        // beforeLaunch stored its parameters.
        Intent intent = new Intent(getContext().getApplicationContext(), RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", 
                                                          ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("url", mUrlProvider.getUrl());
        return intent;
    }
    


    /** Create ad
     * <ul>
     * <li>Returns new <code>ViewGroup</code> with ad creative for pane ad types.<br>
     * <li>Loads ad for interstitial ad types, method returns <code>null</code>
     */
    @Override
    public View getNewAd() {
        ViewGroup view = null;
        // Both branches defer work by 100 ms through the handler. For banners the view is created
        // and returned at once, and its content is loaded when the message runs.
        Message msg = mHandler.obtainMessage();
        if (mIsFullscreen) {
            msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            createComponent();
            msg.arg1 = ACTION_HANDLE_AD;
            mHandler.sendMessageDelayed(msg, 100);
            view = wrapView(mViewHolder.getView());
        }
        return view;
    }
    
    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public void resume() {
        // do nothing
    }

    /**
     * All formats are supported.
     */
    @Override
    public boolean supports(String format) {
        return true;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // Only one script fullscreen ad may be shown at a time
        return !ScriptFullscreen.sIsShowing;
    }

    /**
     * Handle a missing fullscreen activity: the showing flag is reset and
     * the stored fullscreen parameters are removed.
     */
    @Override
    public void onActivityNotFound(String msg) {
        ScriptFullscreen.sIsShowing = false;
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrlProvider.getUrl());
    }

    @Override
    public View precacheAd() {
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
        // The result is reported to the listener 100 ms later by the handler rather than returned
        // here.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
        mHandler.sendMessageDelayed(msg, 100);
        
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Launches immediately, unlike getNewAd, which defers the launch through the handler.
        launchActivity();
    }

    /**
     * Set listener implementation for adaptor interaction,
     * wrapped to track clicks.
     */
    @Override
    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        // Every listener call this adaptor makes goes through the click-tracking wrapper, which
        // createComponent configures later.
        mClickTrackWrapper  = new OneClickTrackWrapper(listener);
        super.setAdaptorListener(mClickTrackWrapper);
    }

    /**
     * Launches the fullscreen activity.
     */
    void launchActivity() {
        // The launcher is created once and reused for later launches; destroy clears it.
        if (null == mActivityLauncher) {
            mActivityLauncher = new ActivtyLauncher(this, getContext())
                                                    .setNetworkName(NETWORK_NAME)
                                                    .setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }
    
    @Override
    public ITrackClickResponseHandler getResponseHandler() {
        // Shares mUrlProvider, so a click target stored by WebClient becomes the location URL this
        // handler uses.
        return new RentavikScriptTrackClickResponseHandler(getContext(), mResponseData, mUrlProvider, getFullResponse());
    }
    
    private class WebClient extends WebViewClient {

        /**
         * Set when a page finishes loading and cleared by the first link that follows, so each
         * load lets only one link replace the stored URL.
         */
        private boolean mShouldHandleClick;
        private final UrlProvider mUrlProvider;
        
        WebClient(UrlProvider urlProvider) {
            mUrlProvider = urlProvider;
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LOG.logDebug(mTag, "onLoadResource: {0}", url);
        }
        

        @Override
        public void onPageFinished(WebView view, String url) {
            this.mShouldHandleClick = true;
            // Also opens click capture for the next link.
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LOG.logDebug(mTag, "onPageStarted: {0}", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            String msg = "Failed to load " + failingUrl + " because of " + description;
            LOG.logError(mTag, msg);
            getAdaptorListener().failedToLoad(NETWORK_NAME, false, msg);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            if (this.mShouldHandleClick) {
                mShouldHandleClick = false;
                mUrlProvider.setUrl(url);
            }
            // Returning true keeps every link from loading in the web view; the URL is only
            // recorded.
            return true;
        }
        
    }
    
}
