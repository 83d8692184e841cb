package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on TaskActivity (debounced): "取消" keeps the receivers and closes; "发送" checks the input
 * and creates the task (attachments first); the clear icons empty the title or the deadline; the
 * deadline row opens the time wheel.
 */
class TaskClickListener extends DialogClickListener {
    private final TaskActivity activity;

    TaskClickListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.sub_bar_left_btn) {
            activity.saveState();
            activity.finish();
        } else if (id == R.id.subbar_right_btn) {
            if (activity.checkInput()) {
                activity.uploadAndSubmit();
            }
        } else if (id == R.id.title_clear_view) {
            activity.titleEdit.setText("");
        } else if (id == R.id.select_deadline_layout) {
            activity.showTimeWheel();
        } else if (id == R.id.deadline_clear_view) {
            activity.deadlineMillis = 0;
            activity.deadlineText.setText("");
        }
    }
}
