/*
 * Turns a Request into an HTTP GET or POST, sends it through one lazily built client shared by
 * every caller, and wraps a 2xx reply in the Response the request generates. Any other status and
 * any exception both end in null, so a caller knows of failure only by the null. release drops the
 * shared client and getClient builds a new one on the next call; both lock on the class, so the
 * two never interleave.
 */
package com.w3i.advertiser;

import com.w3i.common.Log;
import com.w3i.common.Request;
import com.w3i.common.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.TimeUnit;

/**
 * Sends requests over the shared HTTP client.
 */
public class NetworkConnectionManager {

    /**
     * Shared by all requests; the pooling connection manager lets calls from several threads use
     * it at once.
     */
    private static DefaultHttpClient client = null;

    private static synchronized DefaultHttpClient getClient() {
        if (client == null) {
            client = new DefaultHttpClient(new PoolingClientConnectionManager());
        }
        return client;
    }

    /**
     * Sends the request with its generated body (JSON) and returns its Response holding the reply
     * body, or null when the server could not be reached or answered with an error status.
     */
    public static Response execute(Request request) {
        try {
            HttpRequestBase httpRequest;
            // Every action other than GET is sent as POST.
            if (request.getHttpAction() == Request.HTTP_ACTION.GET) {
                httpRequest = new HttpGet(request.getUrl());
            } else {
                HttpPost post = new HttpPost(request.getUrl());
                // A null body sends a POST with no entity at all.
                if (request.getRequest() != null) {
                    StringEntity entity = new StringEntity(request.getRequest(), "UTF-8");
                    entity.setContentType("application/json");
                    post.setEntity(entity);
                }
                httpRequest = post;
            }

            HttpResponse httpResponse = getClient().execute(httpRequest);
            HttpEntity entity = httpResponse.getEntity();
            // The body is read to its end before the status is checked, which hands the connection
            // back to the pool even for an error reply.
            String body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
            int status = httpResponse.getStatusLine().getStatusCode();

            // 200 counts as success and 300 does not: a 204 with no entity gives a Response whose
            // body is null, while a 304 gives null.
            if (status < 200 || status >= 300) {
                Log.d("NetworkConnectionManager: " + request.getRequestType() + " answered " + status);
                return null;
            }

            Response response = request.generateResponse();
            response.setResponse(body);
            return response;
        } catch (Exception e) {
            Log.e("NetworkConnectionManager: " + request.getRequestType() + " failed", e);
            return null;
        }
    }

    /**
     * Drops the shared client after closing its idle connections. A request still running keeps
     * its connection; the next request opens a new client.
     */
    public static synchronized void release() {
        if (client != null) {
            // An idle time of zero closes every idle pooled connection; connections in use stay
            // open.
            client.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            client = null;
        }
    }
}
