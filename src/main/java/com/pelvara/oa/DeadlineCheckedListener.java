package com.pelvara.oa;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The deadline switch of TaskActivity: on shows the deadline row, off hides it and forgets the
 * picked time.
 */
class DeadlineCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final TaskActivity activity;

    DeadlineCheckedListener(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View row = activity.findViewById(R.id.select_deadline_layout);
        if (row != null) {
            row.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        if (!isChecked) {
            activity.deadlineMillis = 0;
            activity.deadlineText.setText("");
        }
    }
}
