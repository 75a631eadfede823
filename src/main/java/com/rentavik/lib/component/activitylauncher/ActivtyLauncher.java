/*
 * Starts an adaptor's fullscreen activity. The chained setters only set the network name and log
 * tag used in log lines. launchActivity asks the adaptor for permission, lets it prepare, takes
 * its intent and starts it, and passes a missing activity back to the adaptor.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * Starts an adaptor's fullscreen activity when the adaptor allows it.
 */
public class ActivtyLauncher {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final IRentavikAdaptor mAdaptor;
    private final Context mContext;
    private String mNetworkName;
    private String mTag = "ActivtyLauncher";

    public ActivtyLauncher(IRentavikAdaptor adaptor, Context context) {
        mAdaptor = adaptor;
        mContext = context;
    }

    public ActivtyLauncher setNetworkName(String networkName) {
        mNetworkName = networkName;
        return this;
    }

    public ActivtyLauncher setTag(String tag) {
        mTag = tag;
        return this;
    }

    public void launchActivity() {
        if (!mAdaptor.isAllowedToLaunch()) {
            LOG.logInfo(mTag, "{0}: another fullscreen ad is showing", mNetworkName);
            return;
        }
        // beforeLaunch runs before the intent is fetched, so it can prepare whatever the intent's
        // activity will read. It has already run if the start then fails, and onActivityNotFound
        // is the adaptor's only notice of that failure.
        mAdaptor.beforeLaunch();
        Intent intent = mAdaptor.getIntent();
        // The context may be an application context rather than an activity, and Android requires
        // NEW_TASK to start an activity from one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.logError(mTag, "{0}: fullscreen activity not found", mNetworkName);
            mAdaptor.onActivityNotFound(e.getMessage());
        }
    }
}
