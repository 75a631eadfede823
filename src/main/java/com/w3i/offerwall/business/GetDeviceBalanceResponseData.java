/*
 * One shape serves both the balance reply and the redeem reply; ServerResponseHandler treats a
 * null or empty list as nothing to redeem.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson-mapped reply to a balance or redeem request: the amounts the device holds, or those just
 * redeemed. Balances is null when the reply omits it.
 */
public class GetDeviceBalanceResponseData
{
  @SerializedName("Balances")
  private ArrayList<PublisherCurrency> balances;

  public ArrayList<PublisherCurrency> getBalances ()
  {
    return balances;
  }
}
