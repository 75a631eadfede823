/*
 * Process-wide holder of the last downloaded history and the fixed page settings used to request
 * it. getInstance creates the one instance lazily under a lock. The list getter and setter share
 * the instance lock, so a reader sees the list last set.
 */
package com.w3i.offerwall.manager;

import com.w3i.offerwall.business.OfferBasic;

import java.util.List;

/**
 * Holds the device's history (the offers it completed) and which page of it to download.
 */
public class HistoryManager {

    private static HistoryManager instance = null;

    /**
     * Indices 0 to 49, which is the first 50 entries. OfferDownloadParams has no setters, so every
     * caller shares these same values.
     */
    private final OfferDownloadParams downloadParams = new OfferDownloadParams(0, 49, 0, 0);
    private List<OfferBasic> history = null;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public OfferDownloadParams getDownloadParams() {
        return downloadParams;
    }

    /**
     * The last history downloaded, or null before any.
     */
    public synchronized List<OfferBasic> getHistory() {
        return history;
    }

    public synchronized void setHistory(List<OfferBasic> history) {
        this.history = history;
    }
}
