/*
 * Runs ServerRequestManager against a local OfferwallServer under Robolectric. setUp starts the
 * server, points Request.SERVER_PROPERTY at it, registers publisher 7 and seeds three offers;
 * tearDown undoes these steps. server.calls records every request the server saw, and lastCall
 * reads the newest. Results arrive asynchronously, so listeners append them to got, and await
 * polls until a condition holds, idling the main looper between 5 ms sleeps. Tests then check got
 * by position, so the order in which answers arrive is part of what they assert.
 */
package com.w3i.offerwall.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Request;
import com.w3i.common.Response;
import com.w3i.common.UDIDs;
import com.w3i.common.billingtracking.InAppBillingRequest;
import com.w3i.common.billingtracking.InAppBillingResponse;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.PublisherCurrency;
import com.w3i.offerwall.communication.requests.CreateSessionRequest;
import com.w3i.offerwall.listeners.OnGetCTAOffersCompletedListener;
import com.w3i.offerwall.listeners.ProcessCompleteListener;
import com.w3i.offerwall.manager.HistoryManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import offerwall.OfferwallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestManagerTest {

    /**
     * In the offer template, %1$d is the id and %2$b the featured flag. Every offer pays 5 Coins
     * and 1 Gems, with Gems marked default. Its one CTA offer's id is the offer id followed by 0,
     * so offer 3 gives CTA 30.
     */
    private static final String OFFER = "{'Id':%1$d,'DisplayName':'Offer %1$d','IsFeatured':%2$b,"
            + "'Url':'http://127.0.0.1/offer/%1$d','Currencies':[{'Id':1,'DisplayName':'Coins',"
            + "'Amount':5},{'Id':2,'DisplayName':'Gems','Amount':1,'IsDefault':true}],"
            + "'CTAOffers':[{'Id':%1$d0,'DisplayName':'Install','Url':'http://127.0.0.1/cta/%1$d'}]}";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listeners may add to it from other threads while await reads it on the
     * test thread.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());
    private OfferwallServer server;
    private ServerRequestManager manager;

    @Before
    public void setUp() throws Exception {
        server = OfferwallServer.start();
        // Set before any request is made, so every request in the test goes to this server.
        System.setProperty(Request.SERVER_PROPERTY, server.getUrl());
        CreateSessionRequest.setPublisher(7, "player", new UDIDs(context));
        for (int id = 1; id <= 3; id++) {
            // Only offer 2 is featured.
            server.addOffer(String.format(OFFER, id, id == 2));
        }
        manager = ServerRequestManager.getInstance();
    }

    @After
    public void tearDown() {
        manager.release();
        server.stop();
        System.clearProperty(Request.SERVER_PROPERTY);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The message lists what has arrived so far, which shows which answer is missing when
            // the 10 s run out.
            assertTrue("timed out: " + got, System.currentTimeMillis() < end);
            // Robolectric runs tasks posted to the main looper only when it is idled; without
            // this, callbacks delivered there would never fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void awaitGot(int count) throws InterruptedException {
        // Waits for an exact count: if an extra result lands between two checks, the size skips
        // past the target and the wait times out.
        await(() -> got.size() == count);
    }

    private String lastCall() {
        return server.calls.get(server.calls.size() - 1);
    }

    private final ProcessCompleteListener process = new ProcessCompleteListener() {
        @Override
        public void onSuccess() {
            got.add("success");
        }

        @Override
        public void onFailure() {
            got.add("failure");
        }
    };

    private final W3iListener currencies = new W3iListener() {
        @Override
        public void onCurrencyRedeemed(List<PublisherCurrency> redeemed) {
            got.add(redeemed.get(0).getAmount() + " " + redeemed.get(0).getDisplayName());
        }
    };

    @Test
    public void sessionIsCreatedAndEndedAndANewSessionCancelsADelayedEnd() throws Exception {
        manager.createSession(got::add);
        awaitGot(1);
        long first = ServerResponseHandler.getSession().getSessionId();
        // The session listener gets the raw response text, which must carry the id now held by
        // ServerResponseHandler; the create request carries the AppId set in setUp.
        assertTrue((String) got.get(0), got.get(0).toString().contains("\"SessionId\":" + first));
        assertTrue(lastCall(), lastCall().contains("\"AppId\":7"));

        // With false the end is delayed on the main looper, and the createSession right after
        // cancels it. So after 3 s of looper time plus 100 ms, the server has still seen only the
        // two creates.
        manager.endSession(got::add, false);
        manager.createSession(got::add);
        awaitGot(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(100);
        assertEquals(2, server.calls.size());
        long second = ServerResponseHandler.getSession().getSessionId();

        manager.endSession(got::add, false);
        // This time nothing cancels the end, so idling 3 s lets it run: the Session/End names the
        // second session, and the stored session is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        awaitGot(3);
        assertTrue(lastCall(), lastCall().startsWith("Session/End {\"Session\":{\"SessionId\":" + second));
        assertNull(ServerResponseHandler.getSession());

        // A create without a listener is detected by the server's fourth call, which links back to
        // the ended session.
        manager.createSession();
        await(() -> server.calls.size() == 4);
        assertTrue(lastCall(), lastCall().contains("\"PreviousSessionId\":" + second));
    }

    @Test
    public void offersAreParsedClickedCompletedAndListedInHistory() throws Exception {
        manager.getQualifiedOffers(context, new OfferDownloadParams(1, 9, 0, 0), process);
        awaitGot(1);
        assertEquals("success", got.get(0));
        List<OfferBasic> offers = ServerResponseHandler.getOffers();
        // Two of the three seeded offers come back, offer 2 first.
        assertEquals(2, offers.size());
        OfferBasic offer = offers.get(0);
        assertEquals(2, offer.getId());
        // Gems is selected because the seed marks it IsDefault, though Coins is listed first.
        assertEquals("Gems", offer.getSelectedCurrency().getDisplayName());

        manager.saveOfferClick(context, offer, got::add);
        awaitGot(2);
        // The click opens the offer's Url, which Robolectric records as a started activity.
        assertEquals("http://127.0.0.1/offer/2",
                shadowOf(context).getNextStartedActivity().getDataString());

        // The offer's action URL answers with no body: "" is a success, null a failure.
        manager.actionTaken(server.getUrl() + "/ActionTaken/2", context, got::add);
        manager.actionTaken(server.getUrl() + "/ActionTaken/99", context, got::add);
        awaitGot(4);
        assertEquals("", got.get(2));
        assertNull(got.get(3));

        manager.getHistory(context, got::add);
        awaitGot(5);
        List<OfferBasic> history = HistoryManager.getInstance().getHistory();
        // Only offer 2, whose action succeeded, is in the history; its first currency pays 1, the
        // Gems amount.
        assertEquals(1, history.size());
        assertEquals("Offer 2", history.get(0).getDisplayName());
        assertEquals(1, history.get(0).getPublisherCurrencies().get(0).getAmount());
    }

    @Test
    public void ctaOffersAreFetchedAndAClickGivesItsRedirectUrl() throws Exception {
        manager.createSession(got::add);
        manager.getCTAOffers(3, new OnGetCTAOffersCompletedListener() {
            @Override
            public void onCompletion(boolean isSuccessful, List<CTAOffer> offers) {
                got.add(offers);
            }
        });
        // Both requests are in flight together, and the CTA list is taken from index 1, so this
        // relies on the session answer arriving first.
        awaitGot(2);
        CTAOffer cta = ((List<CTAOffer>) got.get(1)).get(0);
        assertEquals("Install", cta.getDisplayName());

        manager.ctaOfferClick(cta, got::add);
        awaitGot(3);
        assertEquals("http://127.0.0.1/cta/3", got.get(2));
        // The click sends offer 3's CTA id, which is 30 by the template.
        assertTrue(lastCall(), lastCall().contains("\"CTAOfferId\":30"));
    }

    @Test
    public void balanceIsRedeemedOnceAtATimeAndCached() throws Exception {
        // Completing offer 1's action gives the device a balance to redeem.
        manager.actionTaken(server.getUrl() + "/ActionTaken/1", context);
        manager.getDeviceBalance(context, currencies, got::add, false);
        manager.getDeviceBalance(context, currencies, got::add, false);
        // Two back-to-back balance requests, yet after an extra 100 ms and an idle got holds only
        // two entries: the balance answer and one redemption. The second request adds nothing.
        awaitGot(2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertTrue((String) got.get(0), got.get(0).toString().contains("\"Amount\":5"));
        assertEquals("5 Coins", got.get(1));
        assertEquals("You received 5 Coins", ShadowToast.getTextOfLatestToast());
        SharedPreferenceManager preferences = new SharedPreferenceManager(context);
        assertEquals(5, JsonParserFactory.getRedeemDeviceBalance(preferences.getRedeemBalance())
                .getBalances().get(0).getAmount());

        // Nothing is left to redeem: the listener hears false and no redeem is sent.
        manager.getDeviceBalanceAndCache(context, got::add);
        awaitGot(3);
        assertEquals(false, got.get(2));

        manager.actionTaken(server.getUrl() + "/ActionTaken/3", context);
        manager.getDeviceBalanceAndCache(context, got::add);
        awaitGot(4);
        // After offer 3's action there is a balance again, so the listener hears true, the
        // balances are cached and the last request is a redeem.
        assertEquals(true, got.get(3));
        assertTrue(preferences.getBalances(), preferences.getBalances().contains("\"Amount\":5"));
        assertTrue(lastCall(), lastCall().startsWith("Balance/Redeem"));
    }

    @Test
    public void featuredOfferIsStoredForTheWallAndTheBanner() throws Exception {
        manager.getFeaturedOffer(context, got::add);
        awaitGot(1);
        assertEquals(2, ServerResponseHandler.getFeaturedOffer().getId());

        server.failing = true;
        manager.getFeaturedOfferBanner(got::add);
        awaitGot(2);
        assertNull(got.get(1));
        // A failed banner fetch answers null but leaves the stored featured offer as it was.
        assertEquals(2, ServerResponseHandler.getFeaturedOffer().getId());
    }

    @Test
    public void purchaseReportWaitsForItsBodyAndIsAnswered() throws Exception {
        InAppBillingRequest report = new InAppBillingRequest();
        report.setListener(new OnRequestCompletedListener() {
            @Override
            public void requestCompleted(boolean isSuccessful, Response response) {
                got.add(((InAppBillingResponse) response).getPurchaseResponse().isSuccessful());
            }
        });
        AsyncTaskManager.getInstance().executeRequest(report);
        manager.executePendingRequests();
        Thread.sleep(100);
        // The report has no JSON body yet, so executing pending requests sends nothing.
        assertTrue(server.calls.isEmpty());

        report.setJsonData("{\"ProductId\":\"coins_100\",\"Price\":\"0.99\"}");
        // Once the body is set, the next pass sends the report, and the listener hears the
        // purchase answer.
        manager.executePendingRequests();
        awaitGot(1);
        assertEquals(true, got.get(0));
        assertTrue(lastCall(), lastCall().startsWith("InAppPurchase/Put {\"ProductId\""));
    }

    @Test
    public void aFailingServerReachesEveryListenerAsAFailure() throws Exception {
        server.failing = true;
        // Parsed locally, since the failing server can serve nothing; these supply the offer, CTA
        // and balance arguments below.
        OfferBasic offer = JsonParserFactory.parse(String.format(OFFER, 1, false), OfferBasic.class);
        CTAOffer cta = JsonParserFactory.parse("{'Id':10}", CTAOffer.class);
        GetDeviceBalanceResponseData balance = JsonParserFactory.getAvailableDeviceBalance(
                "{'Balances':[{'Id':1,'Amount':5}]}");
        manager.createSession(got::add);
        manager.endSession(got::add, true);
        manager.getQualifiedOffers(context, new OfferDownloadParams(0, 9, 0, 0), process);
        manager.getCTAOffers(1, (ok, offers) -> got.add(ok + " " + offers));
        manager.ctaOfferClick(cta, got::add);
        manager.saveOfferClick(context, offer, got::add);
        manager.getDeviceBalanceAndCache(context, got::add);
        manager.getDeviceBalance(context, currencies, got::add, true);
        manager.redeemCurrency(balance, currencies, context, got::add, true);
        manager.redeemCurrencyAndCache(context, balance, got::add);
        manager.getHistory(context, got::add);
        manager.actionTaken(server.getUrl() + "/ActionTaken/1", context, got::add);
        awaitGot(12);
        // Twelve calls give twelve entries in call order. Each failure reaches its own listener as
        // null, false, "failure" or "false null", and the currencies listener adds nothing.
        assertEquals(java.util.Arrays.asList(null, null, "failure", "false null", null, null, false,
                null, null, false, null, null), got);
    }
}
