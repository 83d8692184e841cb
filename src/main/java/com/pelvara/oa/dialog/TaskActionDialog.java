/*
 * Builds a task's action sheet whose rows depend on status and the creator flag. Every row, cancel
 * included, goes to the one shared onClick, which hands the tapped view to the listener so it can
 * tell rows apart by view id.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;

/**
 * The action sheet of a task: "开始任务" (status "0") or "暂停任务" (status "2"), and for the
 * creator "编辑任务" and "删除任务", then "取消". Each row calls listener.onItemClick(row).
 */
public class TaskActionDialog extends BaseDialog implements View.OnClickListener {

    private final TaskActionListener listener;

    public TaskActionDialog(Context context, TaskActionListener listener, boolean isCreator, String status) {
        super(context);
        this.listener = listener;
        LinearLayout panel = createPanel();
        // Only status "0" offers start and only "2" offers pause; any other status, null included,
        // shows neither row.
        if ("0".equals(status)) {
            addOption(panel, R.id.task_start_tv, "开始任务", TEXT_COLOR, this);
        } else if ("2".equals(status)) {
            addOption(panel, R.id.task_pause_tv, "暂停任务", TEXT_COLOR, this);
        }
        if (isCreator) {
            addOption(panel, R.id.task_edit_tv, "编辑任务", TEXT_COLOR, this);
            addOption(panel, R.id.task_delete_tv, "删除任务", WARN_COLOR, this);
        }
        addOption(panel, R.id.task_cancel_tv, "取消", HINT_COLOR, this);
        setPanel(panel, true);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v);
        } else {
            dismiss();
        }
    }
}
