/*
 * Maps each creative kind to the integer code the server sends. Utils.getDataTypeByCode turns a
 * code back into a constant by scanning values().
 */
package com.rentavik.lib.network.beans;

/**
 * The kinds of creative the ad server sends, by their code in the response's dataType. Codes not
 * listed here are plain script or HTML creatives.
 */
public enum CreativeDataType {
    /** A URL fetched with GET. */
    CreativeDataType_redirect(1),
    /** An ORMMA rich media creative. */
    CreativeDataType_ormma(2),
    OfferWall(3),
    CreativeDataType_offerpage(4);

    private final int mCode;

    CreativeDataType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
