/*
 * Posts only the current session. It is read when the body is built on the worker thread, so a
 * session created by a request queued before this one is included.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the currencies the device holds: {"Session"}.
 */
public class GetDeviceBalanceRequest extends Request {

    public GetDeviceBalanceRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("GetDeviceBalanceRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Balance/Get");
    }

    @Override
    public void generateRequest() {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("Session", ServerResponseHandler.getSession());
        setRequest(JsonParserFactory.toJson(body));
    }
}
