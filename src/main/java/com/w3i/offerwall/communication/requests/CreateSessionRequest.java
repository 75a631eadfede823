/*
 * Builds the session-opening body from the publisher values stored by setPublisher, the device's
 * OS release and model, and the previous session ServerResponseHandler kept after the last end.
 * All of these are read in generateRequest on the worker, so a setPublisher call or an end report
 * that came before the request runs is included.
 */
package com.w3i.offerwall.communication.requests;

import android.os.Build;

import com.w3i.common.Request;
import com.w3i.common.UDIDs;
import com.w3i.offerwall.business.CreateSessionRequestData;
import com.w3i.offerwall.business.Session;
import com.w3i.offerwall.communication.ServerResponseHandler;
import com.w3i.offerwall.manager.JsonParserFactory;

/**
 * Opens a session for the publisher's app and user (set once with setPublisher), telling the
 * server the session that ended before it. The body is a CreateSessionRequestData.
 */
public class CreateSessionRequest extends Request {

    /**
     * Static, so one setPublisher call serves every later CreateSessionRequest; zero and null
     * until it is called.
     */
    private static long appId;
    private static String publisherUserId;
    private static UDIDs udids;

    public CreateSessionRequest() {
        setHttpAction(HTTP_ACTION.POST);
        setRequestType("CreateSessionRequest");
        setUrl("https://api.offerwall.example/PublicServices/MobileOfferwallApiRestV1.svc/Session/Create");
    }

    /**
     * The app id the publisher was given, its id of the player, and the device's ids. Every
     * session created afterwards carries them.
     */
    public static synchronized void setPublisher(long appId, String publisherUserId, UDIDs udids) {
        CreateSessionRequest.appId = appId;
        CreateSessionRequest.publisherUserId = publisherUserId;
        CreateSessionRequest.udids = udids;
    }

    @Override
    public void generateRequest() {
        CreateSessionRequestData data = new CreateSessionRequestData();
        // Same lock as setPublisher, so the app id, the user id and the device ids all come from
        // one call, never a mix of two.
        synchronized (CreateSessionRequest.class) {
            data.setAppId(appId);
            data.setPublisherUserId(publisherUserId);
            // Without device ids from setPublisher, the field is left as CreateSessionRequestData
            // sets it.
            if (udids != null) {
                data.setUdids(udids);
            }
        }
        data.setOsVersion(Build.VERSION.RELEASE);
        data.setDeviceGenerationInfo(Build.MODEL);
        data.setUsingSDK(true);

        Session previous = ServerResponseHandler.getPreviousSession();
        // The previous id and its end time are added only once a session has ended in this
        // process.
        if (previous != null) {
            data.setPreviousSessionId(previous.getSessionId());
            data.setPreviousSessionEndTime(ServerResponseHandler.getPreviousSessionEndTime());
        }
        setRequest(JsonParserFactory.toJson(data));
    }
}
