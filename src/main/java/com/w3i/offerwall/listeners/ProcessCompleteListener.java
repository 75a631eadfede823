/*
 * Callback that splits how a process ended into onSuccess and onFailure, with no data attached.
 */
package com.w3i.offerwall.listeners;

/**
 * Told on the main thread whether a process ended well.
 */
public interface ProcessCompleteListener {

    void onSuccess();

    void onFailure();
}
