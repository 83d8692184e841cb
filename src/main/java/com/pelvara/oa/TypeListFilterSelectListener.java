/*
 * Maps the filter choice onto the unreadOnly flag, then shows the spinner and starts a
 * MultiTypeLoadThread for the activity's types.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.dialog.SelectionDialog;

/**
 * The filter of NotificationTypeListActivity: "全部" or "未读" reloads the listed types that way.
 */
class TypeListFilterSelectListener implements SelectionDialog.OnSelectionListener {
    private final NotificationTypeListActivity activity;

    TypeListFilterSelectListener(NotificationTypeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionMade(int choice) {
        // Any other choice value leaves the flag, the spinner and the list untouched.
        if (choice != SelectionDialog.ALL && choice != SelectionDialog.UNREAD) {
            return;
        }
        activity.unreadOnly = choice == SelectionDialog.UNREAD;
        // TypeListHandler hides the spinner again when it handles a load result.
        activity.progressBar.setVisibility(View.VISIBLE);
        new MultiTypeLoadThread(activity, activity.types).start();
    }
}
