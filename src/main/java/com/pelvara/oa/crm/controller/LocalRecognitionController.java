package com.pelvara.oa.crm.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Business-card recognition on the phone, which a third-party app does: it answers
 * ACTION_RECOGNIZE_CARD. No such app is known to this build, so isAppInstalled() asks the package
 * manager whether one is there.
 */
public class LocalRecognitionController {
    public static final String ACTION_RECOGNIZE_CARD = "com.pelvara.oa.crm.action.RECOGNIZE_CARD";

    private final Context context;

    public LocalRecognitionController(Context context) {
        this.context = context;
    }

    public boolean isAppInstalled() {
        Intent intent = new Intent(ACTION_RECOGNIZE_CARD);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
