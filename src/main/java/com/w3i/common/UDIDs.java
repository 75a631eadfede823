/*
 * Reads the device's Android id from the system's secure settings once, when built; Gson writes it
 * under "AndroidId".
 */
package com.w3i.common;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped identifiers of the device, sent when a session is created.
 */
public class UDIDs
{
  @SerializedName("AndroidId")
  private String androidId;

  public UDIDs (Context context)
  {
    androidId = Settings.Secure.getString (context.getContentResolver (), Settings.Secure.ANDROID_ID);
  }
}
