/*
 * Read-only holder that Gson fills from a reply; the id stays 0 and the name null when the reply
 * omits them.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped call-to-action offer: one of the steps an offer lists.
 */
public class CTAOffer
{
  @SerializedName("Id")
  private long id;

  @SerializedName("DisplayName")
  private String displayName;

  public long getId ()
  {
    return id;
  }

  public String getDisplayName ()
  {
    return displayName;
  }
}
