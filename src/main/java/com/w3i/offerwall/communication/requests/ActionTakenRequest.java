/*
 * Sends a bodyless GET to whatever URL setUrl was given; the constructor sets none.
 */
package com.w3i.offerwall.communication.requests;

import com.w3i.common.Request;

/**
 * Calls the URL the server gave for an action the player took (GET, no body).
 */
public class ActionTakenRequest extends Request {

    public ActionTakenRequest() {
        setHttpAction(HTTP_ACTION.GET);
        setRequestType("ActionTakenRequest");
    }

    @Override
    public void generateRequest() {
        // Clears any body left from an earlier send.
        setRequest(null);
    }
}
