package com.rentavik.lib.component;

/**
 * Handles the ad server's answer to a tracked click.
 */
public interface ITrackClickResponseHandler {

    /**
     * @param locationUrl the location the server sent for the click, may be null
     */
    void handleResponse(String locationUrl);
}
