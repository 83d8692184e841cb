package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.uicomp.DialogClickListener;

/**
 * The owner row of JointFllowUpPeopleActivity (shown when the owner may be changed): opens the
 * owner picker (request 4116).
 */
class OwnerClickListener extends DialogClickListener {
    private final JointFllowUpPeopleActivity activity;

    OwnerClickListener(JointFllowUpPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void logic(View v) {
        activity.startActivityForResult(new Intent(activity, SelectCustomerOwnerActivity.class), 4116);
    }
}
