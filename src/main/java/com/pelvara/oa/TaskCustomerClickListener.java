/*
 * Opens the customer linked to the task shown on TaskDetailActivity through CustomerOpener, using
 * the id and name from the TaskDetail given at construction.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.TaskDetail;

/**
 * The customer row of TaskDetailActivity opens the task's customer.
 */
class TaskCustomerClickListener implements View.OnClickListener {
    private final TaskDetailActivity activity;
    private final TaskDetail detail;

    TaskCustomerClickListener(TaskDetailActivity activity, TaskDetail detail) {
        this.activity = activity;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // A task without an associated customer makes the tap do nothing.
        if (detail.associateCustomer != null) {
            CustomerOpener.open(activity, detail.associateCustomer.id, detail.associateCustomer.name);
        }
    }
}
