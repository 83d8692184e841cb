package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.views.ActionSheet;

/**
 * The kind of report picked in MyReportsFragmentActivity's sheet opens ReportActivity for it
 * (0 daily, 1 weekly, 2 monthly, 3 research, as ReportActivity's "type").
 */
class ReportsActionListener implements ActionSheet.ActionListener {
    private final MyReportsFragmentActivity activity;

    ReportsActionListener(MyReportsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction(int index) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("type", index);
        activity.startActivity(intent);
    }
}
