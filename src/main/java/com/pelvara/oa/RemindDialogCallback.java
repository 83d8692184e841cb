/*
 * Answers the two actions of the reminder dialog in ScheduleRemindDailogActivity. Tapping a
 * schedule starts ScheduleDetailActivity with the schedule's id and data; either action then
 * dismisses the dialog.
 */
package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.dialog.RemindDialog;
import com.pelvara.oa.model.ScheduleData;

/**
 * The schedule reminder of ScheduleRemindDailogActivity: a schedule tapped opens its detail; "知道了"
 * closes the reminder.
 */
class RemindDialogCallback implements RemindDialog.OnRemindListener {
    private final ScheduleRemindDailogActivity activity;

    RemindDialogCallback(ScheduleRemindDailogActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void onScheduleClick(ScheduleData data) {
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("schedule_id", data.getScheduleId());
        intent.putExtra("schedule_data", data);
        // The flag makes the detail start as a new task from the reminder screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.remindDialog.dismiss();
    }

    @Override
    public void onRemindConfirm() {
        activity.remindDialog.dismiss();
    }
}
