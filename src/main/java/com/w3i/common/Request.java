/*
 * Base of every server call: subclasses fix the action, type and URL in their constructors and
 * fill the body in generateRequest, which AsyncTaskManager calls on its worker thread just before
 * NetworkConnectionManager sends it. The listener, if any, is told the outcome, and
 * generateResponse picks the Response subclass the reply is stored in.
 */
package com.w3i.common;

/**
 * One call to the server: its HTTP action, URL and body, the listener told of the outcome, and
 * the Response that receives the reply. The body is generated when the request is run, so it
 * carries the state of that moment (for example the session a CreateSession just opened).
 */
public abstract class Request {

    public enum HTTP_ACTION {
        GET, POST
    }

    /**
     * System property naming the server ("http://127.0.0.1:8080") that takes the place of the
     * scheme and host of every request URL. Unset, the URLs are used as written.
     */
    public static final String SERVER_PROPERTY = "w3i.server";

    /**
     * POST unless a subclass switches to GET.
     */
    private HTTP_ACTION httpAction = HTTP_ACTION.POST;
    private String requestType;
    private String url;
    private String request;
    /**
     * May stay null; AsyncTaskManager then sends the request without reporting it.
     */
    private OnRequestCompletedListener listener;

    /**
     * Builds the body with setRequest, right before the request is sent.
     */
    public abstract void generateRequest();

    /**
     * The object that receives the reply body.
     */
    public Response generateResponse() {
        return new Response();
    }

    /**
     * A request that answers false stays queued until AsyncTaskManager.executeTasks runs again.
     */
    public boolean shouldExecute() {
        return true;
    }

    public HTTP_ACTION getHttpAction() {
        return httpAction;
    }

    public void setHttpAction(HTTP_ACTION httpAction) {
        this.httpAction = httpAction;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getUrl() {
        // Read on every call, so setting the property also redirects requests that are queued but
        // not yet sent.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || url == null) {
            return url;
        }
        return url.replaceFirst("^\\w+://[^/]+", server);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public OnRequestCompletedListener getListener() {
        return listener;
    }

    public void setListener(OnRequestCompletedListener listener) {
        this.listener = listener;
    }
}
