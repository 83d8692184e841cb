/*
 * Keeps upgrade state in one private SharedPreferences file: last remind time, the "do not remind"
 * flag, the version code, and the APK MD5 and size. Each call reopens the file through
 * App.context. Every setter uses commit, so the write has reached disk before it returns.
 */
package com.pelvara.app.oa.upgrade;

import android.content.Context;

import com.pelvara.lib.sdk.utils.App;

public class UpgradePref {
    /**
     * Defaults to 0, so before any reminder the elapsed time is always larger than the remind
     * interval.
     */
    public static long getLastRemindTime() {
        return App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).getLong("com_pelvara_oa_upgrade_last_remind_time", 0l);
    }

    /**
     * A single flag, not stored per version. Callers pair it with the stored version code where
     * the choice must apply to one version only.
     */
    public static boolean isNotRemind() {
        return App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).getBoolean("com_pelvara_oa_upgrade_not_remind", false);
    }

    /**
     * Defaults to 303, the same value the controller compares server codes against.
     */
    public static int getVersionCode() {
        return App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).getInt("com_pelvara_oa_upgrade_version_code", 303);
    }

    /**
     * isApkValid compares a downloaded file's MD5 against the value stored here.
     */
    public static void setApkMd5(String value) {
        App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).edit().putString("com_pelvara_oa_upgrade_apk_md5", value).commit();
    }

    public static String getApkMd5() {
        return App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).getString("com_pelvara_oa_upgrade_apk_md5", "");
    }

    public static void setApkSize(long value) {
        App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).edit().putLong("com_pelvara_oa_upgrade_size", value).commit();
    }


    public static void setLastRemindTime(long value) {
        App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).edit().putLong("com_pelvara_oa_upgrade_last_remind_time", value).commit();
    }

    public static void setNotRemind(boolean value) {
        App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).edit().putBoolean("com_pelvara_oa_upgrade_not_remind", value).commit();
    }

    public static void setVersionCode(int value) {
        App.context.getSharedPreferences("upgrade_shared_preferences", Context.MODE_PRIVATE).edit().putInt("com_pelvara_oa_upgrade_version_code", value).commit();
    }
}
