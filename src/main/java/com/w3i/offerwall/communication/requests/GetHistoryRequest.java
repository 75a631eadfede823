/*
 * Posts the current session with the paging values from setParams under "HistoryInputs". Both are
 * read when the body is built on the worker, so params changed after the request is queued but
 * before it runs change what is sent.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.OfferDownloadParams;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for a page of the offers the device completed: {"Session", "HistoryInputs"}.
 */
public class GetHistoryRequest extends Request {

    /**
     * Null unless setParams is called; the map then holds null for "HistoryInputs".
     */
    private OfferDownloadParams params;

    public void setParams(OfferDownloadParams params) {
        this.params = params;
    }

    public GetHistoryRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetHistoryRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/History/Get");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        body.put("HistoryInputs", params);
        setRequest(JsonParserFactory.toJson(body));
    }
}
