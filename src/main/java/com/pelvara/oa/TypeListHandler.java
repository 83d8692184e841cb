/*
 * Takes load results posted from a background thread and, on the main looper, puts them into the
 * activity's notification list and refreshes the adapter.
 */
package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pelvara.oa.model.NotificationData;

import java.util.List;

/**
 * Shows the loaded notifications of NotificationTypeListActivity on the main thread (they replace
 * the list).
 */
class TypeListHandler extends Handler {
    /**
     * The only message code acted on; all others are dropped.
     */
    static final int MSG_LOADED = 1;

    private final NotificationTypeListActivity activity;

    TypeListHandler(NotificationTypeListActivity activity) {
        // Bound to the main looper, so handleMessage may touch views even when the handler is
        // built off the main thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A finishing activity's views are left alone.
        if (msg.what != MSG_LOADED || activity.isFinishing()) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        // Clearing first makes the result replace the old list, and a null obj leaves it empty.
        activity.notifications.clear();
        if (msg.obj != null) {
            // The cast is unchecked, so msg.obj must be a List of NotificationData.
            activity.notifications.addAll((List<NotificationData>) msg.obj);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
