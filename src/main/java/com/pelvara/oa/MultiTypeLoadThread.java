package com.pelvara.oa;

import com.pelvara.oa.model.NotificationData;

import java.util.List;

/**
 * Loads the notifications of several type codes (comma separated) for
 * NotificationTypeListActivity off the UI thread and hands them to the screen's handler.
 */
class MultiTypeLoadThread extends Thread {
    private final NotificationTypeListActivity activity;
    private final String types;

    MultiTypeLoadThread(NotificationTypeListActivity activity, String types) {
        this.activity = activity;
        this.types = types;
        activity.types = types;
    }

    @Override
    public void run() {
        List<NotificationData> list = NotificationLoader.load(types, activity.unreadOnly, 0, 0);
        activity.handler.obtainMessage(TypeListHandler.MSG_LOADED, list).sendToTarget();
    }
}
