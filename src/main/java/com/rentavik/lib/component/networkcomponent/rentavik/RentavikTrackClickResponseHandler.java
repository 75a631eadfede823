/*
 * Opens a tracked click's destination in the browser as an ACTION_VIEW intent. A location from
 * getOverridenLocationUrl takes precedence over the server's; with neither, it only logs.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

/**
 * Opens the location of a tracked click in the browser. Subclasses may override the location.
 */
public class RentavikTrackClickResponseHandler implements ITrackClickResponseHandler {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    protected String mTag = "RentavikTrackClickResponseHandler";
    private final Context mContext;

    public RentavikTrackClickResponseHandler(Context context, ResponseBean.ResponseData responseData,
            ResponseBean response) {
        mContext = context;
    }

    /** The location to open instead of the server's, or null. */
    protected String getOverridenLocationUrl() {
        return null;
    }

    @Override
    public void handleResponse(String locationUrl) {
        // An override always wins, even when the server sent a location.
        String url = getOverridenLocationUrl();
        if (url == null) {
            url = locationUrl;
        }
        if (url == null) {
            LOG.logInfo(mTag, "No location for the click");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context may not be an activity, and Android requires NEW_TASK to start an activity
        // from one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
