/*
 * Picks or unpicks the tapped row of ContactBookReportActivity's recipient list.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

/**
 * A contact of ContactBookReportActivity (report recipients) is picked or unpicked.
 */
class ReportItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookReportActivity activity;

    ReportItemClickListener(ContactBookReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is fetched from the parent at the tapped position and passed to
        // CheckableToggle.toggle with null as the third argument.
        CheckableToggle.toggle(activity, parent.getItemAtPosition(position), null);
    }
}
