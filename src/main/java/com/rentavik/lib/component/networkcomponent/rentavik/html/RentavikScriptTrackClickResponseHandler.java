/*
 * Click response handler that takes its location URL from a shared UrlProvider instead of from the
 * response. A URL changed after the handler is built, such as one recorded by the script adaptor's
 * web client, is therefore still used.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikTrackClickResponseHandler;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

public class RentavikScriptTrackClickResponseHandler 
                                                        extends RentavikTrackClickResponseHandler {

    private final UrlProvider mUrlProvider;
    
    public RentavikScriptTrackClickResponseHandler(Context context, ResponseData responseData, UrlProvider urlProvider, ResponseBean response) {
        super(context, responseData, response);
        mTag = "RentavikScriptTrackClickRequestHandler";
        mUrlProvider = urlProvider;
    }

    @Override
    protected String getOverridenLocationUrl() {
        return mUrlProvider.getUrl();
    }

}
