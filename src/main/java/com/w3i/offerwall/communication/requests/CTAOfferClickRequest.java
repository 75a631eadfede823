/*
 * Posts a JSON body naming the current session and the clicked offer's id. The session is read
 * when the body is built on the worker, so a session created by a request queued earlier is
 * already stored.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports a click on a call-to-action offer: {"Session", "CTAOfferId"}; the reply holds the URL to
 * follow.
 */
public class CTAOfferClickRequest extends Request {

    /**
     * Must be set before the request runs; a null offer makes generateRequest throw, which
     * AsyncTaskManager reports as a failure.
     */
    private CTAOffer offer;

    public void setCTAOffer(CTAOffer offer) {
        this.offer = offer;
    }

    public CTAOfferClickRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("CTAOfferClickRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/CTAOffers/Click");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        body.put("CTAOfferId", offer.getId());
        setRequest(JsonParserFactory.toJson(body));
    }
}
