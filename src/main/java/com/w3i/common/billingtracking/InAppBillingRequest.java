/*
 * Carries a caller-supplied in-app purchase JSON string to a fixed tracking endpoint with POST,
 * using the inherited Request setters; setJsonData must come before generateRequest, which copies
 * the string into the request.
 */
package com.w3i.common.billingtracking;

import com.w3i.common.Request;
import com.w3i.common.Response;

public class InAppBillingRequest extends Request
{
  private String inAppBillingJsonRequest;
 
  public InAppBillingRequest ()
  {
    setHttpAction (HTTP_ACTION.POST);
    setRequestType ("InAppBillingRequest");
    setUrl ("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/InAppPurchase/Put");
  }

  public void generateRequest ()
  {
    setRequest (inAppBillingJsonRequest);
  }

  public Response generateResponse ()
  {
    return new InAppBillingResponse ();
  }

  public void setJsonData (String jsonData)
  {
    inAppBillingJsonRequest = jsonData;
  }

  public boolean shouldExecute ()
  {
    // False until setJsonData gets a non-null value; an empty string still passes.
    return !(inAppBillingJsonRequest == null);
  }
}
