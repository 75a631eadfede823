/*
 * Posts the current session with the offer id set by setOfferId; both are read when the body is
 * built on the worker thread, after the requests queued before it have reported.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the call-to-action offers of one offer: {"Session", "OfferId"}.
 */
public class GetCTAOffersRequest extends Request {

    /**
     * Stays 0 unless setOfferId is called before the request runs; 0 is then sent as it is.
     */
    private long offerId;

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public GetCTAOffersRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetCTAOffersRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/CTAOffers/Get");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        body.put("OfferId", offerId);
        setRequest(JsonParserFactory.toJson(body));
    }
}
