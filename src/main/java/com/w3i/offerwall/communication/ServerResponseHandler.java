/*
 * Turns reply bodies into stored state or callbacks, one handler per kind of request. The session,
 * the previous session and its end time, the offers and the featured offer live in static fields
 * under the class lock, which the synchronized static getters also take, so request bodies built
 * on the worker thread read them consistently. handleEndSession moves the current session into the
 * previous one, which CreateSessionRequest then sends. handleGetDeviceBalance starts a redeem.
 * Each handler calls response.getResponse(), so each expects a non-null Response.
 */
package com.w3i.offerwall.communication;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.w3i.common.Log;
import com.w3i.common.OnTaskCompletedListener;
import com.w3i.common.Response;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.CTAOfferClickResponseData;
import com.w3i.offerwall.business.GetCTAOffersResponseData;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.business.Session;
import com.w3i.offerwall.business.SessionResponseData;
import com.w3i.offerwall.interfaces.IServerResponseHandler;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the server's replies (on the main thread) and keeps what they carry: the open session,
 * the one that ended before it, the qualified and the featured offers. Balances go to the
 * preferences and history to the HistoryManager.
 */
public class ServerResponseHandler implements IServerResponseHandler {

    /**
     * Null before the first session is created and after an end; request bodies send whatever is
     * here when they are built.
     */
    private static Session session = null;
    private static Session previousSession = null;
    /**
     * Set together with previousSession, so the two always describe the same ended session.
     */
    private static String previousSessionEndTime = null;
    /**
     * Replaced whole by each qualified-offers reply.
     */
    private static List<OfferBasic> offers = null;
    private static OfferBasic featuredOffer = null;

    public static synchronized Session getSession() {
        return session;
    }

    public static synchronized Session getPreviousSession() {
        return previousSession;
    }

    /**
     * When the previous session ended, in UTC ("yyyy-MM-dd'T'HH:mm:ss").
     */
    public static synchronized String getPreviousSessionEndTime() {
        return previousSessionEndTime;
    }

    /**
     * The offers of the last qualified-offers reply, or null before any.
     */
    public static synchronized List<OfferBasic> getOffers() {
        return offers;
    }

    /**
     * The offer of the last featured-offer reply; null before any, or when none was featured.
     */
    public static synchronized OfferBasic getFeaturedOffer() {
        return featuredOffer;
    }

    @Override
    public void handleActionTaken(Response response, Context context) {
        // Only logs the reply; nothing is stored.
        Log.d("ServerResponseHandler: action taken, reply " + response.getResponse());
    }

    @Override
    public void handleCreateSession(Response response) {
        SessionResponseData data = JsonParserFactory.parse(response.getResponse(),
                SessionResponseData.class);
        // A reply without a session leaves the current one in place rather than clearing it.
        if (data != null && data.getSession() != null) {
            synchronized (ServerResponseHandler.class) {
                session = data.getSession();
            }
        }
    }

    @Override
    public void handleEndSession(Response response) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state; UTC and Locale.US
        // make the text independent of the device's zone and language. The pattern gives
        // year-month-day, a literal T, then 24-hour time, with no zone and no fraction of a
        // second.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The reply is not read; with no open session nothing changes, so a second end keeps the
        // first previous session and its time.
        synchronized (ServerResponseHandler.class) {
            if (session != null) {
                previousSession = session;
                previousSessionEndTime = format.format(new Date());
                session = null;
            }
        }
    }

    /**
     * Hands the listener the URL the click leads to (null if the reply had none).
     */
    public void handleCTAOfferClick(Response response, OnTaskCompletedListener listener) {
        CTAOfferClickResponseData data = JsonParserFactory.parse(response.getResponse(),
                CTAOfferClickResponseData.class);
        // The listener must be non-null; it gets null both when the reply did not parse and when
        // it held no URL.
        listener.onTaskCompleted(data == null ? null : data.getRedirectUrl());
    }

    public void handleGetCTAOffers(Response response, OnGetCTAOffersCompletedListener listener) {
        GetCTAOffersResponseData data = JsonParserFactory.parse(response.getResponse(),
                GetCTAOffersResponseData.class);
        if (listener != null) {
            // An empty offer list still counts as found; only a missing reply or a missing list
            // gives false.
            boolean found = data != null && data.getOffers() != null;
            listener.onCompletion(found, found ? data.getOffers() : null);
        }
    }

    /**
     * Stores a balance that holds anything and starts its redeem, which reports to the
     * currency listener. Returns true when the redeem was started.
     */
    @Override
    public boolean handleGetDeviceBalance(Response response, Context context,
            W3iListener currencyListener, boolean silent) {
        GetDeviceBalanceResponseData data = JsonParserFactory.getAvailableDeviceBalance(response
                .getResponse());
        // A null reply, a missing list or an empty list stores nothing and starts no redeem.
        if (data == null || data.getBalances() == null || data.getBalances().isEmpty()) {
            return false;
        }
        // The raw reply text is stored, not the parsed list.
        new SharedPreferenceManager(context).storeBalances(response.getResponse());
        ServerRequestManager.getInstance().redeemCurrency(data, currencyListener, context, silent);
        return true;
    }

    @Override
    public void handleGetFeaturedOffer(Response response, Context context) {
        handleGetFeaturedOfferBanner(response);
    }

    @Override
    public void handleGetFeaturedOfferBanner(Response response) {
        // A reply that does not parse stores null, clearing the featured offer seen before.
        OfferBasic offer = JsonParserFactory.parse(response.getResponse(), OfferBasic.class);
        if (offer != null) {
            offer.selectDefaultCurrency();
        }
        synchronized (ServerResponseHandler.class) {
            featuredOffer = offer;
        }
    }

    @Override
    public void handleGetHistory(Response response) {
        // The parsed list, possibly null, replaces the history whole.
        HistoryManager.getInstance().setHistory(
                JsonParserFactory.parseList(response.getResponse(), "History", OfferBasic.class));
    }

    @Override
    public void handleGetQualifiedOffers(Response response, Context context) {
        ArrayList<OfferBasic> list = JsonParserFactory.parseList(response.getResponse(), "Offers",
                OfferBasic.class);
        // A null list is stored too, so a reply that does not parse clears the offers seen before.
        if (list != null) {
            for (OfferBasic offer : list) {
                offer.selectDefaultCurrency();
            }
        }
        synchronized (ServerResponseHandler.class) {
            offers = list;
        }
    }

    /**
     * Stores the redeem reply and tells the currency listener what was credited; unless silent,
     * the player is shown it too.
     */
    @Override
    public void handleRedeemCurrency(Response response, Context context,
            W3iListener currencyListener, GetDeviceBalanceResponseData data, boolean silent) {
        GetDeviceBalanceResponseData redeemed = JsonParserFactory.getRedeemDeviceBalance(response
                .getResponse());
        // An empty list still goes on: the listener gets it, and the toast reads just "You
        // received".
        if (redeemed == null || redeemed.getBalances() == null) {
            return;
        }
        new SharedPreferenceManager(context).storeRedeemBalance(response.getResponse());

        if (currencyListener != null) {
            currencyListener.onCurrencyRedeemed(redeemed.getBalances());
        }
        if (!silent) {
            // For balances of 5 Coins and 2 Gems the text is "You received 5 Coins 2 Gems";
            // amounts are neither summed nor sorted.
            StringBuilder text = new StringBuilder("You received");
            for (PublisherCurrency currency : redeemed.getBalances()) {
                text.append(' ').append(currency.getAmount()).append(' ')
                        .append(currency.getDisplayName());
            }
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the URL the saved click leads to, if the reply gave one.
     */
    @Override
    public void handleSaveOfferClick(Context context, Response response, long offerId) {
        CTAOfferClickResponseData data = JsonParserFactory.parse(response.getResponse(),
                CTAOfferClickResponseData.class);
        if (data != null && data.getRedirectUrl() != null) {
            Log.d("ServerResponseHandler: offer " + offerId + " leads to " + data.getRedirectUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getRedirectUrl()));
            // Needed because the context may not be an Activity, and starting an activity from any
            // other context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
