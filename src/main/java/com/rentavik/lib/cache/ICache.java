/*
 * Contract for a cache of resources looked up by id, exposing its directory and time to live so
 * that expired files can be pruned, and a release call.
 */
package com.rentavik.lib.cache;

import java.io.File;

/**
 * A cache of resources by their URL.
 *
 * @param <T> what getResource returns (Void where results arrive through a listener)
 */
public interface ICache<T> {

    T getResource(String resourceId);

    /** Where the cache keeps its files. */
    File getCacheDir();

    /** Milliseconds a cached file stays valid; 0 for ever. */
    long getTtl();

    void release();
}
