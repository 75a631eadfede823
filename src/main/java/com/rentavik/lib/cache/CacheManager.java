/*
 * Deletes a cache's stale files at the moment the cache registers. Every file in its directory
 * last modified more than its time to live ago is removed, and nothing about the cache is kept
 * afterwards.
 */
package com.rentavik.lib.cache;

import java.io.File;

/**
 * Registry of the caches: a cache registers when it is made, and its files older than its time to
 * live are dropped then.
 */
public final class CacheManager {

    private CacheManager() {
    }

    public static void registerCache(ICache<?> cache) {
        long ttl = cache.getTtl();
        File[] files = cache.getCacheDir().listFiles();
        // A ttl of 0 or less keeps every file, and listFiles gives null when the directory cannot
        // be listed. For example, with a ttl of 3600000, only files untouched for over an hour are
        // deleted.
        if (ttl <= 0 || files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - ttl;
        for (File file : files) {
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
