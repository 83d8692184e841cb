package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The action buttons of a BaseDetailActivity (approve / reject, redraft / resubmit, withdraw),
 * debounced; what each means depends on the user's role (see BaseDetailActivity.onActionClick).
 */
class ReimburseActionListener extends DialogClickListener {
    private final BaseDetailActivity activity;

    ReimburseActionListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        if (activity.reimburse != null) {
            BaseDetailActivity.onActionClick(activity, v);
        }
    }
}
