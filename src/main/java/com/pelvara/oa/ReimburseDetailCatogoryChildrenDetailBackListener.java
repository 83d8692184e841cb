/*
 * Closes ReimburseDetailCatogoryChildrenDetailActivity when its back view is tapped, without
 * setting a result of its own.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Back on ReimburseDetailCatogoryChildrenDetailActivity: closes the screen.
 */
class ReimburseDetailCatogoryChildrenDetailBackListener implements View.OnClickListener {
    private final ReimburseDetailCatogoryChildrenDetailActivity activity;

    ReimburseDetailCatogoryChildrenDetailBackListener(ReimburseDetailCatogoryChildrenDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
