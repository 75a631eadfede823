/*
 * Read-only holder that Gson fills; the text stays null when the reply omits it.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped message from the server, meant for the user.
 */
public class Message
{
  @SerializedName("Text")
  private String text;

  public String getText ()
  {
    return text;
  }
}
