/*
 * Posts only the current session, read when the body is built, so a CreateSession queued ahead of
 * it has already stored its session by then.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the offer the server features now: {"Session"}.
 */
public class GetFeaturedOfferRequest extends Request {

    public GetFeaturedOfferRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetFeaturedOfferRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Offers/GetFeatured");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        setRequest(JsonParserFactory.toJson(body));
    }
}
