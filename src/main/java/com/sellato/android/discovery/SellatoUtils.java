/*
 * ANDROID_ID is read through the context's content resolver, and the fallback means callers always
 * get a non-null string.
 */
package com.sellato.android.discovery;

import android.content.Context;
import android.provider.Settings;

public class SellatoUtils {
	/**
	 * The device's ANDROID_ID, or "UNKNOWN" when the system has none.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (deviceId != null) ? deviceId : "UNKNOWN";
	}
}
