package com.pelvara.oa.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvara.oa.PelvaraOAApplication;

/**
 * Small persistent values of the chat and CRM state (sync positions, dictionary versions,
 * one-time flags), kept as text so a value can be read back as a string or a number.
 */
public class ConfigStore {

    private static final String PREFS_NAME = "config_store";

    private static ConfigStore sInstance;

    private final SharedPreferences mPrefs;

    private ConfigStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ConfigStore getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigStore(PelvaraOAApplication.getInstance());
        }
        return sInstance;
    }

    /** The value of key, "" when none is stored. */
    public String get(String key) {
        return mPrefs.getString(key, "");
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /** The value of key as a number, 0 when none (or no number) is stored. */
    public long getLong(String key) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    /** Forgets every value, e.g. when the user switches company. */
    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
