/*
 * Callback for a redeem; the list holds the parsed redeem reply's balances, in the reply's order.
 */
package com.w3i.offerwall;

import com.w3i.offerwall.business.PublisherCurrency;

import java.util.List;

/**
 * Told on the main thread what a redeem credited to the player, one amount per currency.
 */
public interface W3iListener {

    void onCurrencyRedeemed(List<PublisherCurrency> currencies);
}
