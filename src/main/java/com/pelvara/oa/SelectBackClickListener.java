/*
 * Handles the back button. It sets result code 20 with the chosen item's id only when currentIndex
 * points inside items, and then finishes in either case.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * Leaving CrmCustomerSelectActivity hands back the marked choice: its id as "select" (result
 * 20).
 */
class SelectBackClickListener implements View.OnClickListener {
    private final CrmCustomerSelectActivity activity;

    SelectBackClickListener(CrmCustomerSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When there is no valid choice, for example currentIndex -1 or a null list, no result is
        // set here before finishing.
        if (activity.items != null && activity.currentIndex >= 0 && activity.currentIndex < activity.items.size()) {
            Intent data = new Intent();
            data.putExtra("select", activity.items.get(activity.currentIndex).getId());
            activity.setResult(20, data);
        }
        activity.finish();
    }
}
