/*
 * Holds the raw reply text that NetworkConnectionManager stores; subclasses add the parsing of it.
 */
package com.w3i.common;

/**
 * The reply to a Request: its body as text, or null when the reply had none.
 */
public class Response {

    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
