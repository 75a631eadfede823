/*
 * Collects unrelated static helpers used around ad requests. None of them keeps state, apart from
 * the shared logger used when a close fails.
 */
package com.rentavik.lib.util;

import android.os.Process;

import com.rentavik.lib.network.beans.CreativeDataType;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class Utils {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private Utils() {
    }

    /** Throws IllegalArgumentException with the message when the object is null. */
    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The type with the given code, or null for a plain creative. */
    public static CreativeDataType getDataTypeByCode(int code) {
        // A linear scan of the enum. Code 3 returns OfferWall, while 0 or 7 match nothing and give
        // null, which marks a plain creative.
        for (CreativeDataType type : CreativeDataType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    /** The request parameters as the body of a POST. */
    public static byte[] getParamsBytes(String params) {
        // Encodes as UTF-8 whatever the device's default charset is. A null params throws
        // NullPointerException.
        return params.getBytes(StandardCharsets.UTF_8);
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is only logged, so a caller closing in a finally block does not
                // get a second exception on top of its first.
                LOG.logError("Utils", "Can not close stream: {0}", e.getMessage());
            }
        }
    }

    /** Lets the calling worker thread yield to the UI. */
    public static void lowerCurrentThreadPriority() {
        // Changes the priority of whichever thread calls it, so it belongs at the start of a
        // worker's run; on the main thread it would slow the UI.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static HttpResponse makeGetRequest(String url) throws IOException {
        // Builds a new client for each call, so no connection or cookie state carries over between
        // requests. The call blocks until the response arrives, so it must run off the main
        // thread.
        return new DefaultHttpClient().execute(new HttpGet(url));
    }
}
