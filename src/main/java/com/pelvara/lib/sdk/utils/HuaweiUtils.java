package com.pelvara.lib.sdk.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * EMUI (Huawei) specifics.
 */
public class HuaweiUtils {

    /**
     * The EMUI version from the system property ro.build.version.emui, e.g. "EmotionUI_9.1.0", or
     * "" on other ROMs.
     */
    public static String getEmuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sets the number on the launcher icon through the EMUI launcher's badge provider; nothing
     * happens on other launchers.
     */
    public static void setBadgeCount(int count) {
        if (App.context == null) {
            return;
        }
        Intent launch = App.context.getPackageManager().getLaunchIntentForPackage(App.context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("package", App.context.getPackageName());
        extras.putString("class", component.getClassName());
        extras.putInt("badgenumber", count);
        try {
            App.context.getContentResolver().call(
                    android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
        } catch (Exception e) {
            // not an EMUI launcher
        }
    }
}
