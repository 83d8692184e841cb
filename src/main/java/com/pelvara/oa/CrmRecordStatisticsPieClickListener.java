package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * Taps on CrmRecordStatisticsPieActivity (debounced): back and the table icon return to the
 * curves; the date opens the year/month choice; the people summary opens the contact picker
 * (request 2000); the value mode switches between percentages and counts.
 */
class CrmRecordStatisticsPieClickListener extends DialogClickListener {
    private final CrmRecordStatisticsPieActivity activity;

    CrmRecordStatisticsPieClickListener(CrmRecordStatisticsPieActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        int id = v.getId();
        if (id == R.id.tv_back || id == R.id.iv_more) {
            activity.finish();
        } else if (id == R.id.tv_date) {
            activity.dateText.setCompoundDrawables(null, null, activity.upArrowDrawable, null);
            activity.dateLinkageController.show(activity.filterArea);
        } else if (id == R.id.tv_member_summary) {
            Intent intent = new Intent(activity, ContactBookScopeActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("selectedContacts", activity.selectedContacts);
            activity.startActivityForResult(intent, 2000);
        } else if (id == R.id.tv_value_mode) {
            CrmRecordStatisticsPieActivity.toggleValueMode(activity);
        }
    }
}
