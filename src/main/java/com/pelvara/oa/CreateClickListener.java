package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The add button of AddApprovalFlowActivity's flow picks an approver (request 16; the person
 * comes back as "back_one_user").
 */
class CreateClickListener implements View.OnClickListener {
    private final AddApprovalFlowActivity activity;

    CreateClickListener(AddApprovalFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactBookSelectOneActivity.class);
        intent.putExtra("type", 10);
        activity.startActivityForResult(intent, 16);
    }
}
