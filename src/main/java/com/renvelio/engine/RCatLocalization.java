/*
 * Looks up UI strings by key through native code; the constants are the keys used for the billing
 * dialogs and their buttons.
 */
package com.renvelio.engine;

/** This class provide simple interface to localization subsystem.
 * 
 */
public class RCatLocalization 
	{
	/** string localized identifier for confirmation buttons */
	public static final String CONFIRMATION = "str_interface_ok";
	/** string localized identifier for canceling buttons */
	public static final String CANCEL = "str_interface_cancel";
	/** string localized identifier for billing title */
	public static final String BILLING_TITLE = "str_iap_billing_warning_title";
	/** string localized identifier for billing not supported */
	public static final String BILLING_NOT_SUPPORTED = "str_iap_billing_not_supported";
	/** string localized identifier for subscription not supported */
	public static final String SUBSCRIPTION_NOT_SUPPORTED = "str_iap_subsription_not_supported";

	/**
	 * Get localized string.
	 * 
	 * @param key - string resource key
	 * @return localized string
	 */
	public static String getStringLocalized(final String key) 
		{
		// Every call crosses into native code, and nothing is cached on the Java side. The native
		// library that defines nativeGetStringLocalized must be loaded before the first call, or
		// it throws UnsatisfiedLinkError.
		return nativeGetStringLocalized(key);
		}
	
	/*
	 * JNI Api
	 */
	private static native String nativeGetStringLocalized(final String key);
	}
