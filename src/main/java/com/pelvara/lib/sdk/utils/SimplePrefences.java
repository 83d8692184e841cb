package com.pelvara.lib.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the whole app in one preferences file.
 */
public class SimplePrefences {

    private static SharedPreferences getPreferences() {
        return App.context.getSharedPreferences("simple_prefences", Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is not set.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
