/*
 * Sends one install report to the tracking server as an HTTP GET whose query carries the tracking
 * id, the key, the app's package name and the referrer. The constructor reads the package name
 * from the context and keeps only that string, not the context. Each call to loadTracker starts a
 * new thread that builds the URL, sends the request and logs the response code. A failure is
 * logged and never reaches the caller.
 */
package com.ixnonex.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports an install and the referrer it came with to the tracking server, on a thread of its own.
 */
public class LBTracker {
    private static final String TAG = "LBTracker";
    private static final String TRACKING_URL = "http://tracking.ixnonex.com/install";

    private final String packageName;
    private final String trackingId;
    private final String trackingKey;
    private final String referrer;

    public LBTracker(Context context, String trackingId, String trackingKey, String referrer) {
        this.packageName = context.getPackageName();
        this.trackingId = trackingId;
        this.trackingKey = trackingKey;
        this.referrer = referrer;
    }

    public void loadTracker() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each value is URL-encoded as UTF-8, so an & or = inside the referrer stays
                    // inside its own parameter. A null key is sent as an empty "key=" parameter.
                    URL url = new URL(TRACKING_URL
                            + "?id=" + URLEncoder.encode(trackingId, "UTF-8")
                            + "&key=" + URLEncoder.encode(trackingKey == null ? "" : trackingKey, "UTF-8")
                            + "&package=" + URLEncoder.encode(packageName, "UTF-8")
                            + "&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Reading the response code is what connects and sends the request. Any status
                    // is logged as reported.
                    Log.i(TAG, "install reported: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "install not reported", e);
                }
            }
        }.start();
    }
}
