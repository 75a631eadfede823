/*
 * Shared state for the Rentavik adaptors. setViewParameters is final and always goes through
 * checkParameters, which subclasses may override to read more keys. The response, view id and
 * layout parameters resolver are readable only after it succeeds. destroy only raises a flag that
 * subclasses can test with isDestroyed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Base of the Rentavik adaptors: holds the context, the ad server response, the listener, the view
 * id and layout parameters resolver, the log tag and the destroyed state.
 */
public abstract class AbstractRentavikAdaptor implements IRentavikAdaptor {

    /**
     * Left null here; subclasses are expected to set it before logging.
     */
    protected String mTag;
    protected ResponseBean.ResponseData mResponseData;

    private Context mContext;
    private ResponseBean mFullResponse;
    private IRentavikAdaptorListener mAdaptorListener;
    private int mViewId;
    private LayoutParamsResolver mLayoutParamsResolver;
    private boolean mDestroyed;

    /**
     * @param data the network's data for this ad (subclasses add it to their log tag)
     */
    protected AbstractRentavikAdaptor(Context context, String data) {
        mContext = context;
    }

    @Override
    public final void setViewParameters(Map<String, ?> viewParameters) {
        // checkParameters is protected and overridable, so a subclass that reads more keys should
        // call super first to keep these checks.
        checkParameters(viewParameters);
    }

    /**
     * Takes the response, view id and layout parameters resolver from the view parameters.
     */
    protected void checkParameters(Map<String, ?> viewParameters) throws IllegalArgumentException {
        // The values are read and checked one at a time, and each field is assigned before its
        // check. A missing layout parameters resolver therefore still leaves the response stored.
        // A value of the wrong type fails the cast with ClassCastException.
        Utils.checkNotNull(viewParameters, "View parameters are null");
        mFullResponse = (ResponseBean) viewParameters.get(KEY_RESPONSE);
        Utils.checkNotNull(mFullResponse, "Response is null");
        mResponseData = mFullResponse.getResponseData();
        Utils.checkNotNull(mResponseData, "Response data is null");
        mLayoutParamsResolver = (LayoutParamsResolver) viewParameters.get(KEY_LAYOUT_PARAMS_RESOLVER);
        Utils.checkNotNull(mLayoutParamsResolver, "Layout parameters resolver is null");
        Integer viewId = (Integer) viewParameters.get(KEY_VIEW_ID);
        Utils.checkNotNull(viewId, "View id is null");
        // Unboxing is only reached after the null check, so it cannot throw NullPointerException.
        mViewId = viewId;
    }

    @Override
    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        mAdaptorListener = listener;
    }

    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    public Context getContext() {
        return mContext;
    }

    public ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    public ResponseBean getFullResponse() {
        return mFullResponse;
    }

    public int getViewId() {
        return mViewId;
    }

    public LayoutParamsResolver getLayoutParamsResolver() {
        return mLayoutParamsResolver;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        // Only the flag changes. The listener, context and response are kept.
        mDestroyed = true;
    }
}
