/*
 * A per-user string cache backed by SharedPreferences. The file name joins a fixed prefix with the
 * current account's user id, so each user gets separate values. A null or empty key is ignored on
 * write and returns the default on read.
 */
package com.pelvara.app.oa.attendance.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

public class SimpleKVCacheUtil {

    public static String getString(String key) {
        return getStringWithDefault(key, "");
    }

    public static String getStringWithDefault(String key, String defVal) {
        if (key == null || key.length() == 0) {
            return defVal;
        }

        // The file is looked up on every call, so a change of account affects the very next read.
        SharedPreferences appSharedPreferences = App.context.getSharedPreferences("wbg_attendance_cache_" +
                        Account.getInstance().getUserId(),
                Context.MODE_PRIVATE);
        return appSharedPreferences.getString(key, defVal);
    }

    public static void putString(String key, String val) {
        if (key == null || key.length() == 0) {
            return;
        }

        SharedPreferences sharedPreferences = App.context.getSharedPreferences("wbg_attendance_cache_" +
                        Account.getInstance().getUserId()
                , Context.MODE_PRIVATE);
        // commit writes synchronously, so the caller waits until the value is saved.
        sharedPreferences.edit().putString(key, val).commit();

    }
}
