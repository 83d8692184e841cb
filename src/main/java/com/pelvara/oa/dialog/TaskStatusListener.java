package com.pelvara.oa.dialog;

import android.view.View;

/**
 * A button of a {@link TaskReconfirmDialog} was tapped (id dialog_confirm_btn or
 * dialog_cancel_btn): mode 0 (delete) calls onTaskDeleteItemClick, modes 1 and 2 (start, pause)
 * onStatusDialogClick with the dialog's content view. The listener closes the dialog.
 */
public interface TaskStatusListener {
    void onStatusDialogClick(View v, View dialog);

    void onTaskDeleteItemClick(View v);
}
