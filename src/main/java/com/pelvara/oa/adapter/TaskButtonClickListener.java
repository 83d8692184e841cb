/*
 * Confirms a task status change in a dialog, then hands the task id, new status and row to
 * TaskListAdapter.execute.
 */
package com.pelvara.oa.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.pelvara.oa.R;

/**
 * The status button of a task asks before completing a pending task (status "2") or reopening
 * a done one (status "0").
 */
public class TaskButtonClickListener implements View.OnClickListener {

    private final TaskListAdapter adapter;
    private final View row;

    public TaskButtonClickListener(TaskListAdapter adapter, View row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The id is read from the row's tag when the tap happens, so a reused row that was
        // retagged acts on its current task.
        final String taskId = (String) row.getTag(R.id.yx_app_item_id);
        // Pending comes from the adapter's list type (1), not from the task, so one choice covers
        // every row of that list.
        final boolean pending = adapter.mType == 1;
        new AlertDialog.Builder(adapter.mContext)
                .setMessage(pending ? "确认完成该任务？" : "确认重新打开该任务？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive button; the negative button's null listener
                        // just closes the dialog.
                        adapter.execute(taskId, pending ? "2" : "0", row);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
