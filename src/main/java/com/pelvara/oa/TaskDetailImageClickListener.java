/*
 * Opens the task attachment at a fixed index when its picture is tapped, passing the TaskDetail's
 * attachments to AttachmentClickListener.open with TaskDetailActivity as the screen.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.TaskDetail;

/**
 * A picture of TaskDetailActivity's task opens the picture viewer there.
 */
class TaskDetailImageClickListener implements View.OnClickListener {
    private final TaskDetailActivity activity;
    private final TaskDetail detail;
    /**
     * Position in detail.attachments, fixed when the listener is created for one picture view.
     */
    private final int index;

    TaskDetailImageClickListener(TaskDetailActivity activity, TaskDetail detail, int index) {
        this.activity = activity;
        this.detail = detail;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        AttachmentClickListener.open(activity, detail.attachments, index);
    }
}
