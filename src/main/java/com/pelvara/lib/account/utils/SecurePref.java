/*
 * Stores settings in two SharedPreferences files. One global file is shared by all users, and one
 * file per user is named after the current account's user id, so user-scoped calls act on whoever
 * is signed in at call time. Every write uses commit, which writes to disk synchronously and
 * blocks the calling thread. The generic put helpers ignore null or empty keys. The readers fall
 * back to "", false, 0 or a caller default for missing entries. The safe token is stored together
 * with an expiry instant and is returned only before that instant.
 */
package com.pelvara.lib.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

public class SecurePref {

    /**
     * volatile lets the double-checked getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SecurePref instance;

    private SharedPreferences getGlobalPrefs() {
        return App.context.getSharedPreferences("pelvara_settings_user", Context.MODE_MULTI_PROCESS);
    }


    public static SecurePref getInstance() {
        if (instance == null) {
            synchronized (SecurePref.class) {
                if (instance == null) {
                    instance = new SecurePref();
                }
            }
        }
        return instance;
    }


    private SharedPreferences getUserPrefs() {
        // The name is resolved on every call, so values written before a user switch stay in the
        // previous user's file.
        String fname = "pelvara_settings_user_" + Account.getInstance().getUserId();
        return App.context.getSharedPreferences(fname, Context.MODE_MULTI_PROCESS);
    }

    public void setUid(String uid) {
        // Kept in the global file, so it survives user switches; getUid reports an absent value as
        // "0".
        putGlobalString("hzuid", uid);
    }

    public void setSmsVerifyStatus(boolean status) {
        // Uses the same key that isSmsVerified reads; changing either spelling would hide values
        // already stored.
        getUserPrefs().edit().putBoolean("_security_sms_vertify_status", status).commit();
    }

    public void setSplashData(String json) {
        putUserString("splash_data", json);
    }

    public void setUserStatus(boolean status){
        // getUserStatus reads this back and defaults to true when it was never written.
        getGlobalPrefs().edit().putBoolean("user_status",status).commit();
    }

    public void setUserInfo(String info){
        getGlobalPrefs().edit().putString("user_info", info).commit();
    }

    public void putUserInt(String key, int value) {
        if (key == null || key.length() == 0) return;
        getUserPrefs().edit().putInt(key, value).commit();
    }

    public void putUserLong(String key, long value) {
        if (key == null || key.length() == 0) return;
        getUserPrefs().edit().putLong(key, value).commit();
    }

    public void putUserString(String key, String value) {
        if (key == null || key.length() == 0) return;
        getUserPrefs().edit().putString(key, value).commit();
    }

    public void putUserBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) return;
        getUserPrefs().edit().putBoolean(key, value).commit();
    }

    public void putGlobalInt(String key, int value) {
        if (key == null || key.length() == 0) return;
        getGlobalPrefs().edit().putInt(key, value).commit();
    }

    public void putGlobalLong(String key, long value) {
        if (key == null || key.length() == 0) return;
        getGlobalPrefs().edit().putLong(key, value).commit();
    }

    public void putGlobalString(String key, String value) {
        if (key == null || key.length() == 0) return;
        getGlobalPrefs().edit().putString(key, value).commit();
    }

    public void putGlobalBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) return;
        getGlobalPrefs().edit().putBoolean(key, value).commit();
    }

    public void clearGlobalPrefs() {
        // Clears only the global file; every per-user file keeps its values.
        getGlobalPrefs().edit().clear().commit();
    }

    /**
     * 用户个人信息修改设置
     */
    public String getProfileSettings() {
        return getUserPrefs().getString("profile_settings", "");
    }

    public String getSafeToken() {
        long expireTime = getGlobalLong("_auth_token_expire_time");
        // A missing expiry reads as 0, so with nothing stored this returns null. With an expiry of
        // T, a call at T+1 ms also returns null.
        if (System.currentTimeMillis() > expireTime) {
            return null;
        }
        return getGlobalString("_auth_safe_token");
    }

    public String getDeviceId() {
        return getUserString("deviceId");
    }

    public String getUid() {
        String uid = getGlobalString("hzuid");
        // Both a missing and an empty stored value come back as "0".
        return uid.length() == 0 ? "0" : uid;
    }

    public boolean isSmsVerified() {
        return getUserPrefs().getBoolean("_security_sms_vertify_status", false);
    }

    public String getSplashData() {
        return getUserString("splash_data");
    }

    public boolean getUserStatus(){
        return getGlobalPrefs().getBoolean("user_status",true);
    }

    public String getUserInfo(){
        return getGlobalPrefs().getString("user_info","");
    }

    public String getUserString(String key) {
        // A null or empty key yields "" without reading the file.
        if (key == null || key.length() == 0) return "";
        return getUserPrefs().getString(key, "");
    }

    public boolean getUserBoolean(String key) {
        return getUserBooleanOr(key, false);
    }

    public boolean getUserBooleanOr(String key, boolean def) {
        if (key == null || key.length() == 0) return def;
        return getUserPrefs().getBoolean(key, def);
    }

    public int getUserInt(String key) {
        return getUserIntOr(key, 0);
    }

    public int getUserIntOr(String key, int def) {
        if (key == null || key.length() == 0) return 0;
        return getUserPrefs().getInt(key, def);
    }

    public long getUserLong(String key) {
        if (key == null || key.length() == 0) return 0;
        return getUserPrefs().getLong(key, 0L);
    }

    public long getUserLongOr(String key, long def) {
        if (key == null || key.length() == 0) return 0;
        return getUserPrefs().getLong(key, def);
    }

    public String getGlobalString(String key) {
        if (key == null || key.length() == 0) return "";
        return getGlobalPrefs().getString(key, "");
    }

    public boolean getGlobalBoolean(String key) {
        if (key == null || key.length() == 0) return false;
        return getGlobalPrefs().getBoolean(key, false);
    }

    public int getGlobalInt(String key) {
        return getGlobalIntOr(key, 0);
    }

    public int getGlobalIntOr(String key, int def) {
        if (key == null || key.length() == 0) return def;
        return getGlobalPrefs().getInt(key, def);
    }

    public long getGlobalLong(String key) {
        if (key == null || key.length() == 0) return 0;
        return getGlobalPrefs().getLong(key, 0L);
    }

    public void setDeviceId(String deviceId) {
        putUserString("deviceId", deviceId);
    }

    /**
     * Whether a trial user still has to pick the version to try.
     */
    public void setNeedSelectVersion(boolean need) {
        putUserBoolean("need_select_version", need);
    }

    public void setProfileSettings(String json) {
        getUserPrefs().edit().putString("profile_settings", json).commit();
    }

    /**
     * expireTime must be an absolute epoch-millisecond instant, not a duration, because
     * getSafeToken compares it directly with System.currentTimeMillis.
     */
    public void setSafeToken(String token, long expireTime) {
        putGlobalString("_auth_safe_token", token);
        putGlobalLong("_auth_token_expire_time", expireTime);
    }


}
