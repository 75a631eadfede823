package com.renvelio.engine;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

public class RCatUtils
{
    private static final String TAG = "RCatUtils";

    /**
     * The same device always gives the same ID, built from hashes of the Android ID and Wi-Fi MAC
     * strings. The "" prefixes turn a null Android ID or MAC address into "null".
     */
    static String generateGUID()
    {
        WifiManager wm = (WifiManager) RCatGameActivity.getService(Context.WIFI_SERVICE);
        String wifiInfoMacAddress = "" + wm.getConnectionInfo().getMacAddress();
        String androidId = "" + Settings.Secure.getString(RCatGameActivity.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        return new UUID(androidId.hashCode(), wifiInfoMacAddress.hashCode()).toString();
    }
}
