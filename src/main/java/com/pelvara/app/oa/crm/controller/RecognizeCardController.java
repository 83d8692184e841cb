package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

/**
 * Business-card recognition: the stored mode (0 always ask, 1 local app, 2 network) and whether the
 * local card scanner app is installed.
 */
public class RecognizeCardController {
    private static final String CAMCARD_PACKAGE = "com.intsig.camcard";
    private static final String KEY_RECOGNIZE_TYPE = "recognize_type";

    private final Context context;

    public RecognizeCardController(Context context) {
        this.context = context;
    }

    /**
     * True when the card scanner app that CrmUtils.downloadCamCard installs is present.
     */
    public boolean isOpenApiReady() {
        try {
            context.getPackageManager().getPackageInfo(CAMCARD_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int loadRecognizeSetting() {
        return App.context.getSharedPreferences(prefsName(), Context.MODE_PRIVATE).getInt(KEY_RECOGNIZE_TYPE, 0);
    }

    public static void saveRecognizeSetting(int type) {
        App.context.getSharedPreferences(prefsName(), Context.MODE_PRIVATE).edit().putInt(KEY_RECOGNIZE_TYPE, type).apply();
    }

    private static String prefsName() {
        return "crm_platform_" + Account.getInstance().getUserId();
    }
}
