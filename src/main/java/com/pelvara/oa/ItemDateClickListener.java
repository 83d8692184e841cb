package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.model.ReimburseChildren;

/**
 * A tap into a typed field of GeneralCreateAddOneActivity (set after ItemFocusClickListener, so it
 * is the one that acts): both wheels close and the field becomes the current item.
 */
class ItemDateClickListener implements View.OnClickListener {
    private final GeneralCreateAddOneActivity activity;
    private final ReimburseChildren.Items item;

    ItemDateClickListener(GeneralCreateAddOneActivity activity, ReimburseChildren.Items item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        activity.hideWheel(v);
        activity.hideDateWheel(v);
        activity.currentItem = item;
    }
}
