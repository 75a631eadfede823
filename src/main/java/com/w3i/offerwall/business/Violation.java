/*
 * Read-only holder that Gson fills from "Code" and "Description"; either stays null when the reply
 * omits it.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped rule that the server says a request broke.
 */
public class Violation
{
  @SerializedName("Code")
  private String code;

  @SerializedName("Description")
  private String description;

  public String getCode ()
  {
    return code;
  }

  public String getDescription ()
  {
    return description;
  }
}
