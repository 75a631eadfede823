/*
 * Has no setters or constructor, so its values come only from JSON deserialisation and are read
 * back through the getters. An absent key leaves offer and isInterstital null and leaves the int
 * fields at 0.
 */
package com.rentavik.lib.network.beans;

/**
 * The ad server's answer to an ad request (read from its JSON with Gson): the ad's data and whether
 * it is an offer.
 */
public class ResponseBean {

    private Integer offer;
    private ResponseData responseData;

    /** 1 for an offer, shown fullscreen. */
    public Integer getOffer() {
        // Boxed, so a caller comparing it with 1 must check for null first, or the unboxing
        // throws.
        return offer;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /** One creative. */
    public static class ResponseData {
        /**
         * A primitive, so a response without dataType reads as 0. No CreativeDataType has code 0,
         * so such a response counts as a plain creative.
         */
        private int dataType;
        private String url;
        private String data;
        private Integer isInterstital;
        private int interstitialShowtime;

        /** The {@link CreativeDataType} code. */
        public int getDataType() {
            return dataType;
        }

        /** The creative's URL, or null when data holds the markup. */
        public String getUrl() {
            return url;
        }

        /** The markup, or the data posted to the URL. */
        public String getData() {
            return data;
        }

        /** 1 for an interstitial. */
        public Integer getIsInterstital() {
            return isInterstital;
        }

        /** Seconds an interstitial stays up; 0 until the user closes it. */
        public int getInterstitialShowtime() {
            return interstitialShowtime;
        }
    }
}
