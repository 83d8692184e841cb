package com.pelvara.oa.dialog;

import android.view.View;

/**
 * A row of the {@link TaskActionDialog} was tapped; the view's id is task_start_tv, task_pause_tv,
 * task_edit_tv, task_delete_tv or task_cancel_tv. The listener closes the dialog.
 */
public interface TaskActionListener {
    void onItemClick(View v);
}
