/*
 * Gives one shared logger that formats a message only when arguments are passed and hands the
 * result to android.util.Log at debug, info or error level.
 */
package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logs to the Android log; messages with arguments are MessageFormat patterns ("{0}").
 */
public final class LoggerExt {

    private static final LoggerExt INSTANCE = new LoggerExt();

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public void logDebug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void logInfo(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void logError(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    private static String format(String message, Object[] args) {
        // With no arguments the message goes out exactly as written, so braces and apostrophes in
        // it are not parsed. With arguments, the pattern "Can not close stream: {0}" and the
        // argument "EOF" give "Can not close stream: EOF", but an apostrophe in the pattern then
        // quotes text and is dropped.
        return args.length == 0 ? message : MessageFormat.format(message, args);
    }
}
