package com.pelvara.oa.util;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.oa.AppSettings;
import com.pelvara.oa.ChoiceCompanyActivity;
import com.pelvara.oa.LandingActivity;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.app.MQTTService;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Signing out and switching company: what the signed-in account leaves behind is cleared.
 */
public class AccountCleaner {

    /** Logout broadcast the main screen listens for. */
    private static final String ACTION_LOGOUT = "com.pelvara.oaactivity.logout";

    /**
     * Drops the server session (its cookies and credentials).
     */
    public static void clearSession() {
        PelvaraRestClient.clearCookie();
        PelvaraRestClient.clearBasicAuth();
    }

    /**
     * Drops the cached data of the account: the cached lists and the directory.
     */
    public static void clearUserData() {
        PelvaraOAApplication.clearCaches();
        com.pelvara.oa.chat.CacheManager.clear();
    }

    /**
     * Signs the user out and goes back to the start screen.
     */
    public static void logout(Activity activity) {
        clearSession();
        AppSettings.clearLoginInfo(activity);
        clearUserData();
        AppSettings.clearCompanyInfo(activity);
        activity.stopService(new Intent(activity, MQTTService.class));
        activity.sendBroadcast(new Intent(ACTION_LOGOUT));
        Intent intent = new Intent(activity, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the company list of the signed-in user; picking one there switches to it.
     */
    public static void switchCompany(Activity activity) {
        Intent intent = new Intent(activity, ChoiceCompanyActivity.class);
        intent.putExtra("_intent_exchange", true);
        intent.putExtra("user_data", YXUser.currentUser(activity));
        activity.startActivity(intent);
    }

    public static void clean(Activity activity) {
        switchCompany(activity);
    }
}
