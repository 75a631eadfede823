/*
 * Mutable holder for an ad's current URL, shared by reference so that a change made by one holder
 * is seen by all the others.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Holds the current URL of an ad; the adaptor, its web client and its click handler share one.
 */
public class UrlProvider {

    /**
     * volatile makes a URL written on one thread visible to reads on another without locking.
     */
    private volatile String mUrl;

    public UrlProvider(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
