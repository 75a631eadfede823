/*
 * Stores two raw JSON strings under fixed keys in one private preferences file. Each store method
 * writes one key, and each getter returns null until its key has been stored.
 */
package com.w3i.offerwall.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last balance and the last redeem reply (raw JSON) in the app's preferences.
 */
public class SharedPreferenceManager {

    private static final String PREFERENCES = "com.w3i.offerwall";
    private static final String BALANCES = "balances";
    private static final String REDEEM_BALANCE = "redeemBalance";

    private final SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void storeBalances(String json) {
        // commit writes synchronously, so a getBalances call made after this returns sees the new
        // value.
        preferences.edit().putString(BALANCES, json).commit();
    }

    public String getBalances() {
        return preferences.getString(BALANCES, null);
    }

    public void storeRedeemBalance(String json) {
        preferences.edit().putString(REDEEM_BALANCE, json).commit();
    }

    public String getRedeemBalance() {
        return preferences.getString(REDEEM_BALANCE, null);
    }
}
