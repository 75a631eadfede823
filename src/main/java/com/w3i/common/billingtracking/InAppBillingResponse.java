/*
 * Parses the stored reply body with Gson into InAppPurchaseResponseData, anew on every call; a
 * null body gives null.
 */
package com.w3i.common.billingtracking;

import com.google.gson.Gson;
import com.w3i.common.Response;

/**
 * The reply to an InAppBillingRequest.
 */
public class InAppBillingResponse extends Response
{
  /**
   * The reply parsed, or null when it had no body.
   */
  public InAppPurchaseResponseData getPurchaseResponse ()
  {
    return new Gson ().fromJson (getResponse (), InAppPurchaseResponseData.class);
  }
}
