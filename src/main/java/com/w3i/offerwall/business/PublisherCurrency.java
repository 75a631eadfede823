/*
 * Read-only holder that Gson fills from the "Id", "DisplayName", "Amount" and "IsDefault" keys; a
 * missing key leaves 0, null or false. handleRedeemCurrency shows the player amount and display
 * name, one pair per currency.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped amount of one of the publisher's currencies: what an offer pays, or what the
 * device holds or has redeemed.
 */
public class PublisherCurrency
{
  @SerializedName("Id")
  private long id;

  @SerializedName("DisplayName")
  private String displayName;

  @SerializedName("Amount")
  private long amount;

  @SerializedName("IsDefault")
  private boolean isDefault;

  public long getId ()
  {
    return id;
  }

  public String getDisplayName ()
  {
    return displayName;
  }

  public long getAmount ()
  {
    return amount;
  }

  public boolean getIsDefault ()
  {
    return isDefault;
  }
}
