/*
 * Declares one handler per server call. Each takes that call's Response, plus a Context where the
 * result reaches the app. handleGetDeviceBalance is the only one that returns a value, and
 * handleRedeemCurrency is given the balance data the redeem was built from.
 */
package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;

/**
 * Parses the server's replies and stores what they carry.
 */
public interface IServerResponseHandler {

    void handleActionTaken(Response response, Context context);

    void handleCreateSession(Response response);

    void handleEndSession(Response response);

    /**
     * Returns true when a redeem of the balance was started.
     */
    boolean handleGetDeviceBalance(Response response, Context context,
            W3iListener currencyListener, boolean silent);

    void handleGetFeaturedOffer(Response response, Context context);

    void handleGetFeaturedOfferBanner(Response response);

    void handleGetHistory(Response response);

    void handleGetQualifiedOffers(Response response, Context context);

    void handleRedeemCurrency(Response response, Context context, W3iListener currencyListener,
            GetDeviceBalanceResponseData data, boolean silent);

    /**
     * Unlike the other handlers, this one takes the Context first and gets the clicked offer's id
     * alongside the reply.
     */
    void handleSaveOfferClick(Context context, Response response, long offerId);
}
