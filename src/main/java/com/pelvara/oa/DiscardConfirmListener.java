package com.pelvara.oa;

import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The "leave editing?" prompt of CrmContactActivity, 确定: leaves editing by closing CrmContactActivity.
 */
class DiscardConfirmListener extends DialogClickListener {
    private final CrmContactActivity activity;

    DiscardConfirmListener(CrmContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.dismissTitleDialog();
        activity.finish();
    }
}
