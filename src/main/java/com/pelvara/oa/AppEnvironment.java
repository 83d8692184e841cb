package com.pelvara.oa;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Where this version's server and web pages are, and the screen size read at start-up.
 */
public class AppEnvironment {

    /**
     * Base url of the server API; every PelvaraServerAPI url is relative to it. Tests point it at
     * the local server stand-in.
     */
    public static String serverUrl = "https://www.app.example/";

    /** WeChat app id: registration (AppRegister) and sharing use the same placeholder. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static int screenWidth;
    public static int screenHeight;

    static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * The customer service page the free-trial prompt links to.
     */
    public static String getServiceUrl() {
        return serverUrl + "service";
    }

    public static String getHelpUrl() {
        return serverUrl + "help";
    }

    public static String getWxAppId() {
        return WX_APP_ID;
    }
}
