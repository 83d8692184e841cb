package com.calrovel.wbg;

import android.content.Context;

import com.pelvara.lib.sdk.utils.App;

/**
 * Looks resources of the application up by name, for code that cannot name the app's R class.
 */
public class ContextUtil {

    public static Context getContext() {
        return App.context;
    }

    public static String getPackageName() {
        return App.context.getPackageName();
    }

    /**
     * The id of res/anim/&lt;name&gt;, or 0 when there is none (0 means no animation to
     * overridePendingTransition).
     */
    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }

    /**
     * The id of res/drawable/&lt;name&gt;, or 0 when there is none.
     */
    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    /**
     * The application's launcher icon.
     */
    public static int getAppIconResId() {
        return App.context.getApplicationInfo().icon;
    }

    private static int getIdentifier(String name, String type) {
        return App.context.getResources().getIdentifier(name, type, App.context.getPackageName());
    }
}
