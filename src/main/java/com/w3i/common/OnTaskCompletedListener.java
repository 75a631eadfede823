/*
 * Single-method callback through which ServerResponseHandler passes a click's redirect URL, or
 * null.
 */
package com.w3i.common;

/**
 * Told on the main thread that a server call ended, with the reply body or null.
 */
public interface OnTaskCompletedListener {

    void onTaskCompleted(String json);
}
