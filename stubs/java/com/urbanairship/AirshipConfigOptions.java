package com.urbanairship;

import android.content.Context;

/**
 * Stand-in for the Urban Airship client's settings (the app's key and secret at the push
 * service). No push service is reached here, so there is nothing to load.
 */
public class AirshipConfigOptions {

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// Ignores the context and gives empty options, unlike the Urban Airship client, which
		// loads them from the app's assets.
		return new AirshipConfigOptions();
	}
}
