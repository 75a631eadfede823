/*
 * Holds the id Gson reads from "SessionId"; ServerResponseHandler keeps the current and previous
 * instances, and request bodies send them back.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped session: the id the server gives when a session is created and that later
 * requests send back.
 */
public class Session
{
  @SerializedName("SessionId")
  private long sessionId;

  public long getSessionId ()
  {
    return sessionId;
  }

  public void setSessionId (long sessionId)
  {
    this.sessionId = sessionId;
  }
}
