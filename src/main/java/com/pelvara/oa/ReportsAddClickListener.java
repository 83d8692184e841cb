package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.views.ActionSheet;

/**
 * The add button of MyReportsFragmentActivity asks which kind of report to write.
 */
class ReportsAddClickListener implements View.OnClickListener {
    private final MyReportsFragmentActivity activity;

    ReportsAddClickListener(MyReportsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActionSheet sheet = new ActionSheet(activity);
        sheet.setActionListener(new ReportsActionListener(activity));
        sheet.show();
    }
}
