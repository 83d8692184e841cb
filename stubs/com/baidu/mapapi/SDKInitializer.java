package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for SDKInitializer of the Baidu map SDK, which no registry serves. The map is a renderer: the
 * stand-in keeps the user's consent and has nothing else to start.
 */
public class SDKInitializer {
    private static boolean agreePrivacy;
    private static boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
