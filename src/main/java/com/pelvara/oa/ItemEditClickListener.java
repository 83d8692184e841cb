package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ReimburseChildren;

/**
 * A tap into a typed field of GeneralApprovalCreateActivity: the date wheel closes and the field
 * becomes the current item.
 */
class ItemEditClickListener implements View.OnClickListener {
    private final GeneralApprovalCreateActivity activity;
    private final ReimburseChildren.Items item;

    ItemEditClickListener(GeneralApprovalCreateActivity activity, ReimburseChildren.Items item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.hideDateWheel(v);
        activity.currentItem = item;
    }
}
