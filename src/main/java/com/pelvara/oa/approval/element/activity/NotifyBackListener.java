package com.pelvara.oa.approval.element.activity;

import android.view.View;

/**
 * The back button of the notified people closes the list.
 */
public class NotifyBackListener implements View.OnClickListener {

    private final NotifyDetailActivity activity;

    public NotifyBackListener(NotifyDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
