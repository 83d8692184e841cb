/*
 * Shows a one-item menu on long press, but only for an unread notification; the return value tells
 * the list whether the press was handled.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.NotificationData;

/**
 * A long press on an unread notification of NotificationCenterActivity offers "标为已读".
 */
class CenterItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final NotificationCenterActivity activity;

    CenterItemLongClickListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // data is final so that the menu's click callback can still use it after this method
        // returns.
        final NotificationData data = TypeListItemClickListener.at(parent, position, activity.notifications);
        // Returning false for a missing or already-read item leaves the long press unhandled, so
        // no menu appears.
        if (data == null || !NotificationLoader.isUnread(data)) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"标为已读"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.markAsRead(data);
                    }
                }).show();
        return true;
    }
}
