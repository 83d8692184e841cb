package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows a loaded page of NotificationCenterActivity on the main thread: a fresh load (1000) first
 * clears the list, a next page (1001) is appended.
 */
class CenterHandler extends Handler {
    private final NotificationCenterActivity activity;

    CenterHandler(NotificationCenterActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        if (msg.what == 1000) {
            activity.notifications.clear();
            activity.adapter.notifyDataSetChanged();
        }
        activity.showLoadedNotifications(msg);
    }
}
