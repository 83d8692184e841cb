package com.pelvara.oa;

import android.view.View;

/**
 * The avatar of an owner who is not in the local contacts (BaseDetailActivity): says so.
 */
class EmptyOwnerClickListener implements View.OnClickListener {
    private final BaseDetailActivity activity;

    EmptyOwnerClickListener(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ApiResults.toast(activity, "该用户不存在");
    }
}
