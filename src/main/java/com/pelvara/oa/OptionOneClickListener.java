/*
 * Closes the sheet and, when an entry is set, opens ReimburseEidtOneActivity with the entry, its
 * category name (if any), the display mode and the entry's index, then finishes this screen.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * First choice of ReimburseChildDetailEditActivity's sheet: edit this entry (the edit screen posts
 * the change to the reimbursement form).
 */
class OptionOneClickListener implements View.OnClickListener {
    private final ReimburseChildDetailEditActivity activity;

    OptionOneClickListener(ReimburseChildDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The sheet closes first, so it is gone even when no entry is set.
        activity.popupDialog.dismiss();
        if (activity.getChild() == null) {
            return;
        }
        Intent intent = new Intent(activity, ReimburseEidtOneActivity.class);
        intent.putExtra("_single_data", activity.getChild());
        if (activity.getCategory() != null) {
            intent.putExtra("_category_data", activity.getCategory().getName());
        }
        intent.putExtra("_intent_display", activity.DISPLAY_MODE);
        intent.putExtra("_intent_index", activity.intentIndex);
        activity.startActivity(intent);
        // Finishing here leaves the edit screen in place of this one.
        activity.finish();
    }
}
