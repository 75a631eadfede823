/*
 * Declares the client's server calls. Most come as a pair, where the longer form adds an
 * OnTaskCompletedListener to be told when the task ends. The argument types match the request
 * builders: OfferDownloadParams for a qualified-offers page, GetDeviceBalanceResponseData for a
 * redeem and OfferBasic for a click.
 */
package com.w3i.offerwall.interfaces;

import android.content.Context;

import com.w3i.common.OnTaskCompletedListener;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.OfferDownloadParams;

/**
 * The offer-wall calls to the server.
 */
public interface IServerRequestManager {

    void actionTaken(String url, Context context);

    void actionTaken(String url, Context context, OnTaskCompletedListener listener);

    void createSession();

    void createSession(OnTaskCompletedListener listener);

    void endSession();

    /**
     * The only overload that carries a flag besides its listener; the no-argument form can pass
     * neither.
     */
    void endSession(OnTaskCompletedListener endSessionListener, boolean endImmediate);

    void executePendingRequests();

    void getDeviceBalance(Context context, W3iListener currencyListener,
            OnTaskCompletedListener listener, boolean silent);

    void getDeviceBalance(Context context, W3iListener currencyListener, boolean silent);

    void getFeaturedOffer(Context context);

    void getFeaturedOffer(Context context, OnTaskCompletedListener listener);

    void getHistory(Context context, OnTaskCompletedListener listener);

    /**
     * params has the type GetQualifiedOffersRequest copies its page and sort values from. Unlike
     * the other calls, this one reports through a ProcessCompleteListener.
     */
    void getQualifiedOffers(Context context, OfferDownloadParams params,
            ProcessCompleteListener listener);

    /**
     * data has the same type RedeemCurrencyRequest takes as the source of its Balances.
     */
    void redeemCurrency(GetDeviceBalanceResponseData data, W3iListener currencyListener,
            Context context, OnTaskCompletedListener listener, boolean silent);

    void redeemCurrency(GetDeviceBalanceResponseData data, W3iListener currencyListener,
            Context context, boolean silent);

    void release();

    void saveOfferClick(Context context, OfferBasic offer);

    void saveOfferClick(Context context, OfferBasic offer, OnTaskCompletedListener listener);
}
