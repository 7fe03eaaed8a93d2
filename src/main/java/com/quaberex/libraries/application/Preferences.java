package com.quaberex.libraries.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbera.core.App;

/**
 * String values in the app's default shared preferences.
 */
public class Preferences {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    /**
     * The stored value, or "" when there is none.
     */
    public static String getStringPref(String key) {
        return getPreferences().getString(key, "");
    }

    public static void storeStringPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean hasPref(String key) {
        return getPreferences().contains(key);
    }
}
