/*
 * Gson-mapped reply to a CTA offer click, holding the redirect URL plus the violation, message and
 * log lists; fields are filled by JSON key or by the setters, and getters return the same
 * references.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CTAOfferClickResponseData
{
  /**
   * Null when the response carries no RedirectUrl key, so check it before following it.
   */
  @SerializedName("RedirectUrl")
  private String redirectUrl;

  public String getRedirectUrl ()
  {
    return redirectUrl;
  }

  @SerializedName("Violations")
  private ArrayList<Violation> violations;

  public ArrayList<Violation> getViolations ()
  {
    return violations;
  }

  @SerializedName("Messages")
  private ArrayList<Message> messages;

  public ArrayList<Message> getMessages ()
  {
    return messages;
  }

  @SerializedName("Log")
  private ArrayList<LogItem> log;

  public ArrayList<LogItem> getLog ()
  {
    return log;
  }
  
  public void setLog(ArrayList<LogItem> log)
  {
    this.log = log;
  }

  public void setMessages(ArrayList<Message> messages)
  {
    this.messages = messages;
  }

  public void setRedirectUrl(String redirectUrl)
  {
    this.redirectUrl = redirectUrl;
  }

  public void setViolations(ArrayList<Violation> violations)
  {
    this.violations = violations;
  }

}
