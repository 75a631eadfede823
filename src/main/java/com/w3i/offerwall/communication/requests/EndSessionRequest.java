/*
 * Posts the session to end. preGenerateRequest fixes the body early; generateRequest uses that
 * body or, if none was made, builds one from the session open at send time.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ends the session: {"Session"}. The body is built by preGenerateRequest, so a request held back
 * ends the session that was open when it was made.
 */
public class EndSessionRequest extends Request {

    /**
     * Once set, it is reused on every later send and never rebuilt.
     */
    private String body = null;

    public EndSessionRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("EndSessionRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Session/End");
    }

    public void preGenerateRequest() {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        // For example, a body built while session A is open and sent after session B was created
        // still ends A.
        data.put("Session", ServerResponseHandler.getSession());
        body = JsonParserFactory.toJson(data);
    }

    @Override
    public void generateRequest() {
        if (body == null) {
            preGenerateRequest();
        }
        setRequest(body);
    }
}
