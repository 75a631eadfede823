/*
 * Bundle handed from an adaptor to the fullscreen activity through
 * RentavikFullscreenConfiguration. For now it holds only the script parameters, which
 * ScriptFullscreen reads to choose how to load the creative and when to close the activity.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.network.beans.ResponseBean;

/**
 * What a fullscreen activity needs to show one ad.
 */
public class FullscreenParams {

    /**
     * Created with the instance, so getScriptsParams never returns null and callers fill it in
     * place.
     */
    private final ScriptsParams mScriptsParams = new ScriptsParams();

    public ScriptsParams getScriptsParams() {
        return mScriptsParams;
    }

    /** Parameters of a script or URL creative. */
    public static class ScriptsParams {
        private ResponseBean mFullResponseData;
        private ResponseBean.ResponseData mResponseData;
        /**
         * Null means a URL creative is posted with a null body.
         */
        private String mDataToPost;
        /**
         * Only used when the URL is null, and then loaded as the page itself.
         */
        private String mHtmlContent;
        /**
         * ScriptFullscreen multiplies this by 1000L. For example, 15 closes the activity after
         * 15000 ms.
         */
        private int mInterstitialShowtime;

        public ResponseBean getFullResponseData() {
            return mFullResponseData;
        }

        public void setFullResponseData(ResponseBean fullResponseData) {
            mFullResponseData = fullResponseData;
        }

        public ResponseBean.ResponseData getResponseData() {
            return mResponseData;
        }

        public void setResponseData(ResponseBean.ResponseData responseData) {
            mResponseData = responseData;
        }

        public String getDataToPost() {
            return mDataToPost;
        }

        public void setDataToPost(String dataToPost) {
            mDataToPost = dataToPost;
        }

        public String getHtmlContent() {
            return mHtmlContent;
        }

        public void setHtmlContent(String htmlContent) {
            mHtmlContent = htmlContent;
        }

        /** Seconds the ad stays up; 0 leaves it until the user closes it. */
        public int getInterstitialShowtime() {
            return mInterstitialShowtime;
        }

        public void setInterstitialShowtime(int interstitialShowtime) {
            mInterstitialShowtime = interstitialShowtime;
        }
    }
}
