package com.pelvara.lib.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * An identifier of this installation: 16 random hex digits made on the first start and kept in
 * the app's preferences.
 */
public class OpenUDIDManager {

    private static String openUDID;

    /**
     * Loads the identifier, or makes and stores it on the first start.
     */
    public static synchronized void start(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String stored = preferences.getString("openudid", null);
        if (stored == null) {
            stored = String.format("%016x", new SecureRandom().nextLong());
            preferences.edit().putString("openudid", stored).apply();
        }
        openUDID = stored;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    /**
     * Null before start.
     */
    public static String getOpenUDID() {
        return openUDID;
    }
}
