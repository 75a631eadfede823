/*
 * Builds the body of the offer-click POST. generateRequest reads the current session, the offer's
 * id and its selected currency, puts them in that order into a LinkedHashMap, and passes Gson's
 * JSON of the map to setRequest.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports a click on an offer and the currency chosen for it: {"Session", "OfferId", "Currency"};
 * the reply holds the URL to follow.
 */
public class SaveOfferClickRequest extends Request {

    private OfferBasic offer;

    /**
     * Required before generateRequest; with a null offer, that call throws when it reads the id.
     */
    public void setOffer(OfferBasic offer) {
        this.offer = offer;
    }

    public SaveOfferClickRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("SaveOfferClickRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Offers/Click");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        body.put("OfferId", offer.getId());
        body.put("Currency", offer.getSelectedCurrency());
        setRequest(JsonParserFactory.toJson(body));
    }
}
