package com.pelvara.oa;

import android.view.View;

/**
 * The add button of ReportManagerActivity opens the report recipients setup.
 */
class AddClickListener implements View.OnClickListener {
    private final ReportManagerActivity activity;

    AddClickListener(ReportManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onClick(v);
    }
}
