package com.pelvara.oa;

import android.view.View;

import java.util.ArrayList;

/**
 * The read-receipt line of TaskDetailActivity lists who has read the task and who has not.
 */
class ReceiptClickListener implements View.OnClickListener {
    private final TaskDetailActivity activity;
    private final ArrayList<String> readIds;
    private final ArrayList<String> unreadIds;

    ReceiptClickListener(TaskDetailActivity activity, ArrayList<String> readIds, ArrayList<String> unreadIds) {
        this.activity = activity;
        this.readIds = readIds;
        this.unreadIds = unreadIds;
    }

    @Override
    public void onClick(View v) {
        PeopleListDialog.show(activity, readIds, unreadIds);
    }
}
