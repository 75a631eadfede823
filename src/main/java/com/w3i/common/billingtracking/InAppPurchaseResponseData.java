/*
 * Gson-mapped result of the in-app purchase call, with each field bound to the JSON key in its
 * SerializedName; getters hand back the stored lists themselves, not copies, so changes made
 * through them show here.
 */
package com.w3i.common.billingtracking;

import com.google.gson.annotations.SerializedName;
import com.w3i.offerwall.business.LogItem;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.Violation;

import java.util.ArrayList;

public class InAppPurchaseResponseData
{
  /**
   * Any list whose key is missing from the response stays null, so check it before iterating.
   */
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

  @SerializedName("IsSuccessful")
  private boolean successful;

  public boolean isSuccessful ()
  {
    return successful;
  }
  
  public void setLog (ArrayList<LogItem> log)
  {
    this.log = log;
  }
  
  public void setMessages (ArrayList<Message> messages)
  {
    this.messages = messages;
  }
  
  public void setSuccessful (boolean successful)
  {
    this.successful = successful;
  }
  
  public void setViolations (ArrayList<Violation> violations)
  {
    this.violations = violations;
  }
}
