/*
 * Gson-mapped reply listing CTA offers alongside violation, message and log lists, each bound to
 * the JSON key named in its SerializedName; setters replace whole lists and getters return the
 * stored references.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetCTAOffersResponseData
{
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

  @SerializedName("Offers")
  private ArrayList<CTAOffer> offers;

  public ArrayList<CTAOffer> getOffers ()
  {
    return offers;
  }

  @SerializedName("Log")
  private ArrayList<LogItem> log;

  public ArrayList<LogItem> getLog ()
  {
    return log;
  }
  
  public void setLog (ArrayList<LogItem> log)
  {
    this.log = log;
  }
  
  public void setMessages (ArrayList<Message> messages)
  {
    this.messages = messages;
  }
  
  public void setOffers (ArrayList<CTAOffer> offers)
  {
    this.offers = offers;
  }
  
  public void setViolations (ArrayList<Violation> violations)
  {
    this.violations = violations;
  }
}
