/*
 * Handles an incoming broadcast by reading its referrer extra and the app's manifest metadata
 * entries, then starts an LBTracker with both only when a tracking id is configured.
 */
package com.ixnonex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class LBTrackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = "";
        try {
            referrer = intent.getStringExtra("referrer");
            // A missing extra becomes a fixed marker string, so the tracker always receives a
            // non-null referrer.
            if (referrer == null)
                referrer = "referrer_null";
        } catch (Exception e) {
            referrer = "referrer_exception";
        }
        //get trackingId
        String trackingId = null;
        String trackingKey = null;
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData;
            // If the app has no metadata, bundle is null and this throws; the catch then leaves
            // trackingId null, so no tracker starts.
            trackingId = bundle.getString("LB_TRACKING_ID");
            trackingKey = bundle.getString("LB_TRACKING_KEY");
        } catch (Exception e) {
            trackingId = null;
        }
        // Only the id gates tracking; trackingKey may still be null here.
        if (trackingId != null && !trackingId.equals("")) {
            LBTracker lbTracker = new LBTracker(context, trackingId, trackingKey, referrer);
            lbTracker.loadTracker();
        }
    }
}
