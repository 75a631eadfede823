/*
 * Sends every message of the library to the Android log under one fixed tag, so filtering on that
 * tag shows them all.
 */
package com.w3i.common;

/**
 * The library's log, under one tag.
 */
public class Log {

    private static final String TAG = "Offerwall";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        android.util.Log.e(TAG, message, throwable);
    }
}
