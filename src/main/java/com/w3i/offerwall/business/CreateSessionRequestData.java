/*
 * Collects the device and app facts sent to create a session, serialized by Gson under the JSON
 * names in each SerializedName. Callers fill it through setters; only setUdids checks its input,
 * rejecting null, while boxed fields left unset stay null and Gson by default leaves null fields
 * out of its output.
 */
package com.w3i.offerwall.business;

import com.google.gson.annotations.SerializedName;
import com.w3i.common.UDIDs;

public class CreateSessionRequestData
{
  /**
   * Primitive long, so it is always present and reads 0 when setAppId was never called.
   */
  @SerializedName("AppId")
  private long appId;
  
  @SerializedName("DeviceGenerationInfo")
  private String deviceGenerationInfo;
  
  /**
   * Boxed, so it has three states: true, false, or null when never set.
   */
  @SerializedName("IsHacked")
  private Boolean isHacked;
  
  @SerializedName("IsOnCellular")
  private Boolean isOnCellular;
  
  @SerializedName("IsUsingSdk")
  private Boolean isUsingSDK;
  
  @SerializedName("OSVersion")
  private String osVersion;
  
  @SerializedName("PreviousSessionEndTimeUtc")
  private String previousSessionEndTime;
  
  /**
   * Null until setPreviousSessionId is called, unlike the primitive appId.
   */
  @SerializedName("PreviousSessionId")
  private Long previousSessionId;
  
  @SerializedName("PublisherSDKVersion")
  private String publisherSDKVersion;
  
  @SerializedName("PublisherUserId")
  private String publisherUserId;
  
  @SerializedName("UDIDs")
  private UDIDs udids;
  
  public long getAppId ()
  {
    return appId;
  }

  public String getDeviceGenerationInfo ()
  {
    return deviceGenerationInfo;
  }

  public String getOsVersion ()
  {
    return osVersion;
  }

  public String getPreviousSessionEndTime ()
  {
    return previousSessionEndTime;
  }

  public Long getPreviousSessionId ()
  {
    return previousSessionId;
  }

  public String getPublisherSDKVersion ()
  {
    return publisherSDKVersion;
  }

  public String getPublisherUserId ()
  {
    return publisherUserId;
  }

  public UDIDs getUdids ()
  {
    return udids;
  }

  /**
   * Returns the boxed value as is; assigning it to a boolean throws NullPointerException when it
   * was never set.
   */
  public Boolean isHacked ()
  {
    return isHacked;
  }
  
  public Boolean isOnCellular()
  {
    return isOnCellular;
  }
  
  public Boolean isUsingSDK ()
  {
    return isUsingSDK;
  }
  
  public void setAppId(long appId)
  {
    this.appId = appId;
  }
  
  public void setDeviceGenerationInfo(String deviceGenerationInfo)
  {
    this.deviceGenerationInfo = deviceGenerationInfo;
  }
  
  public void setHacked(Boolean isHacked)
  {
    this.isHacked = isHacked;
  }
  
  public void setOnCellular(Boolean isOnCellular)
  {
    this.isOnCellular = isOnCellular;
  }
  
  public void setOsVersion(String osVersion)
  {
    this.osVersion = osVersion;
  }
  
  public void setPreviousSessionEndTime(String previousSessionEndTime)
  {
    this.previousSessionEndTime = previousSessionEndTime;
  }
  
  public void setPreviousSessionId(Long previousSessionId)
  {
    this.previousSessionId = previousSessionId;
  }
  
  public void setPublisherSDKVersion(String publisherSDKVersion)
  {
    this.publisherSDKVersion = publisherSDKVersion;
  }
  
  public void setPublisherUserId(String publisherUserId)
  {
    this.publisherUserId = publisherUserId;
  }
  
  public void setUdids(UDIDs udids)
  {
    // The only setter that rejects null; the field starts null, so an object never given UDIDs
    // still holds null here.
    if (udids == null)
      throw new NullPointerException("UDIDs must not be null");
    else
      this.udids = udids;
  }
  
  public void setUsingSDK(Boolean isUsingSDK)
  {
    this.isUsingSDK = isUsingSDK;
  }

}
