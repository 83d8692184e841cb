package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ReimburseChildren;

/**
 * A tap into a typed field of GeneralCreateAddOneActivity: the field becomes the current item.
 */
class ItemFocusClickListener implements View.OnClickListener {
    private final GeneralCreateAddOneActivity activity;
    private final ReimburseChildren.Items item;

    ItemFocusClickListener(GeneralCreateAddOneActivity activity, ReimburseChildren.Items item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.currentItem = item;
    }
}
