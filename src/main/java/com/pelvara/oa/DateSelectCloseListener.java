package com.pelvara.oa;

import android.view.View;

/**
 * The close button of DateSelectActivity: leaves without a choice.
 */
class DateSelectCloseListener implements View.OnClickListener {
    private final DateSelectActivity activity;

    DateSelectCloseListener(DateSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
