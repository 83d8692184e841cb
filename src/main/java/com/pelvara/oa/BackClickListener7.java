package com.pelvara.oa;

import android.view.View;

/**
 * Back on ReimburseDetailCatogoryChildrenDetailActivity: closes the screen.
 */
class BackClickListener7 implements View.OnClickListener {
    private final ReimburseDetailCatogoryChildrenDetailActivity activity;

    BackClickListener7(ReimburseDetailCatogoryChildrenDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
