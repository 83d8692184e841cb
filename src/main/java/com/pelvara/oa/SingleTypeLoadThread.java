package com.pelvara.oa;

import com.pelvara.oa.model.NotificationData;

import java.util.List;

/**
 * Loads the notifications of one type code for NotificationTypeListActivity off the UI thread and
 * hands them to the screen's handler.
 */
class SingleTypeLoadThread extends Thread {
    private final NotificationTypeListActivity activity;
    private final String type;

    SingleTypeLoadThread(NotificationTypeListActivity activity, String type) {
        this.activity = activity;
        this.type = type;
        activity.types = type;
    }

    @Override
    public void run() {
        List<NotificationData> list = NotificationLoader.load(type, activity.unreadOnly, 0, 0);
        activity.handler.obtainMessage(TypeListHandler.MSG_LOADED, list).sendToTarget();
    }
}
