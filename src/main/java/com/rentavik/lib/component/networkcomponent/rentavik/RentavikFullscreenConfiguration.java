/*
 * Static map from an ad's URL to its FullscreenParams, filled by the adaptor before launch, read
 * by the activity and cleared by ScriptFullscreen when the activity is destroyed. The methods
 * synchronize on the class, so all three may be called from different threads.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the fullscreen parameters from an adaptor to the fullscreen activity, by the ad's URL
 * (null for HTML content).
 */
public final class RentavikFullscreenConfiguration {

    /**
     * HashMap accepts a null key, so HTML content is stored under null. A second such ad replaces
     * the first one's entry.
     */
    private static final Map<String, FullscreenParams> PARAMS = new HashMap<String, FullscreenParams>();

    private RentavikFullscreenConfiguration() {
    }

    public static synchronized void setFullscreenParams(String url, FullscreenParams params) {
        PARAMS.put(url, params);
    }

    public static synchronized FullscreenParams getFullscreenParams(String url) {
        return PARAMS.get(url);
    }

    public static synchronized void removeFullscreenParams(String url) {
        PARAMS.remove(url);
    }
}
