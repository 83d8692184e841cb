/*
 * Finds the tapped row's NotificationData through TypeListItemClickListener.at and marks it read
 * if it is unread. It then opens the like list or the item's detail, depending on the
 * notification's type.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.NotificationData;

/**
 * A tapped notification of NotificationCenterActivity: likes open the like list, others open
 * their item; an unread one is marked read.
 */
class CenterItemClickListener implements AdapterView.OnItemClickListener {
    private final NotificationCenterActivity activity;

    CenterItemClickListener(NotificationCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationData data = TypeListItemClickListener.at(parent, position, activity.notifications);
        // When at finds no notification for the position, the tap is ignored.
        if (data == null) {
            return;
        }
        if (NotificationLoader.isUnread(data)) {
            activity.markAsRead(data);
        }
        // The like flag or a matching object type opens the like list. Calling equals on the
        // constant means a null objectType simply does not match.
        if (data.isLikeType || NotificationData.likeObjectType.equals(data.objectType)) {
            activity.openLikeActivity();
        } else {
            NotificationCenterActivity.openNotificationDetail(activity, data.objectType, data.objectId, data.subType);
        }
    }
}
