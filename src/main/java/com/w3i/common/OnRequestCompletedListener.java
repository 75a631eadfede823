/*
 * Callback that AsyncTaskManager runs with isSuccessful true exactly when response is non-null.
 */
package com.w3i.common;

/**
 * Told on the main thread how a Request ended. The response is null when the request failed.
 */
public interface OnRequestCompletedListener {

    void requestCompleted(boolean isSuccessful, Response response);
}
