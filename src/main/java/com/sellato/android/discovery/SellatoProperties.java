/*
 * Static settings shared by the whole process, so one value serves every SellatoView; SellatoView
 * overwrites the scaling factor whenever the web app sends a new one.
 */
package com.sellato.android.discovery;

public class SellatoProperties {
	/** Scale of the web app's layout over its base size in dp; the web app sets it with sellato://scalingFactor. */
	public static float SELLATO_JS_SCALINGFACTOR = 1.0f;
	/** This application's id at the Sellato service, sent to the web app in sellato.init. */
	public static String SELLATO_APPLICATION_ID = null;
}
