package com.pelvara.oa;

import android.os.Message;

import com.pelvara.oa.model.NotificationData;

import java.util.List;

/**
 * Loads a page of NotificationCenterActivity off the UI thread and hands it to the screen's
 * handler; flag 1000 starts over (the list is cleared first), 1001 appends the next page.
 */
class CenterLoadThread extends Thread {
    private final NotificationCenterActivity activity;
    private final int offset;
    private final int flag;

    CenterLoadThread(NotificationCenterActivity activity, int offset, int flag) {
        this.activity = activity;
        this.offset = offset;
        this.flag = flag;
    }

    @Override
    public void run() {
        List<NotificationData> page = NotificationLoader.load(null, activity.unreadOnly, offset, NotificationLoader.PAGE_SIZE);
        Message message = activity.handler.obtainMessage(flag, page);
        message.sendToTarget();
    }
}
