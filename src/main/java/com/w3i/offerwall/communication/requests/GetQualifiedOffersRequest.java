/*
 * Builds the body of the qualified-offers POST. generateRequest takes the current session from
 * ServerResponseHandler and the page bounds and sort settings from the stored OfferDownloadParams.
 * It puts them into a GetQualifiedOffersRequestData and hands Gson's JSON of that object to
 * setRequest.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.business.GetQualifiedOffersRequestData;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;

/**
 * Asks for a page of the offers this device qualifies for. The body is a
 * GetQualifiedOffersRequestData.
 */
public class GetQualifiedOffersRequest extends Request {

    private OfferDownloadParams downloadParams;

    public GetQualifiedOffersRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetQualifiedOffersRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Offers/GetQualified");
    }

    /**
     * Must be called before generateRequest. With no params set, generateRequest throws a
     * NullPointerException on the first getter.
     */
    public void setDownloadParams(OfferDownloadParams downloadParams) {
        this.downloadParams = downloadParams;
    }

    @Override
    public void generateRequest() {
        GetQualifiedOffersRequestData data = new GetQualifiedOffersRequestData();
        // The session is read when the body is generated, not when the request is constructed, so
        // the body carries whichever session is current at that moment.
        data.setSession(ServerResponseHandler.getSession());
        data.setGetQualifiedOffersInputs(downloadParams.getOfferIndexStart(),
                downloadParams.getOfferIndexStop(), downloadParams.getSortColumn(),
                downloadParams.getSortDirection());
        setRequest(JsonParserFactory.toJson(data));
    }
}
