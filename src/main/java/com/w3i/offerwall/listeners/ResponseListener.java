/*
 * Single-method callback that carries only a success flag and none of the reply's data.
 */
package com.w3i.offerwall.listeners;

/**
 * Told on the main thread whether a call and the storing of its reply succeeded.
 */
public interface ResponseListener {

    void onComplete(boolean isSuccessful);
}
