package com.pelvara.oa.approval.element.activity;

import android.view.View;

/**
 * Confirm sends the selection to the element and closes the picker.
 */
public class SelectConfirmListener implements View.OnClickListener {

    private final GeneralSelectActivity activity;

    public SelectConfirmListener(GeneralSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GeneralSelectActivity.postSelectResult(activity);
        activity.finish();
    }
}
