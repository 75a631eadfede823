/*
 * Read-only holder that Gson fills; the text stays null when the reply omits it.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped line of the server's log of a request.
 */
public class LogItem
{
  @SerializedName("Text")
  private String text;

  public String getText ()
  {
    return text;
  }
}
