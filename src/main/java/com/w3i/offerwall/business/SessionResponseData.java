/*
 * Gson-mapped reply to session creation, carrying the session, device id, offerwall flag and
 * violation, message and log lists. setSessionId and getSessionId reach through to the nested
 * Session, and the setter creates one when none exists.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionResponseData
{
  @SerializedName("Violations")
  private ArrayList<Violation> violations = null;

  public ArrayList<Violation> getViolations ()
  {
    return violations;
  }

  @SerializedName("Messages")
  private ArrayList<Message> messages = null;

  public ArrayList<Message> getMessages ()
  {
    return messages;
  }

  @SerializedName("Session")
  private Session session;

  public Session getSession ()
  {
    return session;
  }

  @SerializedName("IsAfppOfferwallEnabled")
  private Boolean offerwallEnabled;

  public boolean isOfferwallEnabled ()
  {
    // Unboxes the stored Boolean, so it throws NullPointerException when the key was absent and
    // setOfferwallEnabled was never called.
    return offerwallEnabled;
  }

  @SerializedName("W3iDeviceId")
  private String deviceId;

  public String getDeviceId ()
  {
    return deviceId;
  }

  @SerializedName("Log")
  private ArrayList<LogItem> log = null;

  public ArrayList<LogItem> getLog ()
  {
    return log;
  }
  
  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
  
  public void setLog(ArrayList<LogItem> log)
  {
    this.log = log;
  }
  
  public void setMessages(ArrayList<Message> messages)
  {
    this.messages = messages;
  }
  
  public void setOfferwallEnabled (boolean offerwallEnabled)
  {
    this.offerwallEnabled = offerwallEnabled;
  }
  
  public void setSession(Session session)
  {
    this.session = session;
  }
  
  public void setSessionId(long sessionId)
  {
    // Lets a session id be stored before any Session was set or parsed.
    if (session == null)
      session = new Session();

    session.setSessionId(sessionId);
  }
    
  public long getSessionId()
  {
    // Throws NullPointerException if no Session was parsed, set or created by setSessionId.
    return session.getSessionId();
  }
  
  public void setViolations(ArrayList<Violation> violations)
  {
    this.violations = violations;
  }
}
