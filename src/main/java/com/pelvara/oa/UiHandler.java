package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main-thread handler of SetWHoNeedReportActivity: the loaded report subordinates (message
 * what 1) are resolved to contacts and shown.
 */
class UiHandler extends Handler {
    static final int MSG_SUBORDINATES_LOADED = 1;

    private final SetWHoNeedReportActivity activity;

    UiHandler(SetWHoNeedReportActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SUBORDINATES_LOADED || activity.isFinishing()) {
            return;
        }
        activity.progressBar.setVisibility(android.view.View.GONE);
        activity.resolveContacts(activity.convertToStringIds(activity.subordinateIds));
        activity.showSubordinates();
    }
}
