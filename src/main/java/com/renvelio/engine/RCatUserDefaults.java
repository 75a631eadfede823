/*
 * Stores simple values in the app's default SharedPreferences: getters read the preferences afresh
 * on each call, while setters only stage changes in one shared static Editor. Nothing written is
 * saved or visible to getters until synchronize commits and then drops that editor, so the next
 * setter opens a new one. Doubles are kept as floats.
 */
package com.renvelio.engine;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RCatUserDefaults
{
    private static final String TAG = "RCatUserDefaults";
    /**
     * Staged edits shared by every setter; null until first needed and again after each
     * synchronize.
     */
    private static SharedPreferences.Editor editor = null;

    static boolean getBoolForKey(String key, boolean defaultValue)
    {
        return getUserDefaults().getBoolean(key, defaultValue);
    }

    static double getDoubleForKey(String key, double defaultValue)
    {
        // A stored double comes back at float precision, e.g. 0.1 returns about 0.10000000149.
        return getUserDefaults().getFloat(key, (float)defaultValue);
    }

    static private SharedPreferences.Editor getEditor()
    {
        if(editor == null)
        {
            editor = getUserDefaults().edit();
        }
        return editor;
    }

    static float getFloatForKey(String key, float defaultValue)
    {
        return getUserDefaults().getFloat(key, defaultValue);
    }

    static int getIntegerForKey(String key, int defaultValue)
    {
        return getUserDefaults().getInt(key, defaultValue);
    }

    static String getStringForKey(String key, String defaultValue)
    {
        return getUserDefaults().getString(key, defaultValue);
    }

    static private SharedPreferences getUserDefaults()
    {
        return PreferenceManager.getDefaultSharedPreferences(RCatGameActivity.getContext());
    }

    static void resetUserDefaults()
    {
        // clear() only takes effect on commit, so synchronize runs at once.
        getEditor().clear();
        synchronize();
    }

    static void setBoolForKey(String key, boolean value)
    {
        getEditor().putBoolean(key, value);
    }

    static void setDoubleForKey(String key, double value)
    {
        getEditor().putFloat(key, (float)value);
    }

    static void setFloatForKey(String key, float value)
    {
        getEditor().putFloat(key, value);
    }

    static void setIntegerForKey(String key, int value)
    {
        getEditor().putInt(key, value);
    }

    static void setStringForKey(String key, String value)
    {
        getEditor().putString(key, value);
    }

    static boolean synchronize()
    {
        boolean ret = getEditor().commit();
        editor = null;

        return ret;
    }
}
