/*
 * Wraps one shared Gson instance for all JSON work. parse maps a reply onto a class, parseList
 * extracts one array from a reply object by key, and toJson serializes request bodies. Both
 * balance getters map onto GetDeviceBalanceResponseData.
 */
package com.w3i.offerwall.manager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;

import java.util.ArrayList;

/**
 * Turns the server's JSON replies into the gson-mapped business objects.
 */
public class JsonParserFactory {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    /**
     * The reply as the given type, or null for a missing or empty reply.
     */
    public static <T> T parse(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * The list under key in the reply, or null when the reply or the key is missing.
     */
    public static <T> ArrayList<T> parseList(String json, String key, Class<T> type) {
        JsonObject reply = parse(json, JsonObject.class);
        JsonElement list = reply == null ? null : reply.get(key);
        if (list == null) {
            return null;
        }
        // TypeToken.getParameterized builds ArrayList<type> at run time. A plain ArrayList.class
        // would lose the element type, and Gson would then fill the list with maps instead of T.
        return gson.fromJson(list, TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static GetDeviceBalanceResponseData getAvailableDeviceBalance(String json) {
        return parse(json, GetDeviceBalanceResponseData.class);
    }

    public static GetDeviceBalanceResponseData getRedeemDeviceBalance(String json) {
        return parse(json, GetDeviceBalanceResponseData.class);
    }
}
