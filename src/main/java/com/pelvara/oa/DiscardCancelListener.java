package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The "leave editing?" prompt of CrmContactActivity, 取消: stays in editing.
 */
class DiscardCancelListener extends DialogClickListener {
    private final CrmContactActivity activity;

    DiscardCancelListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
    }
}
