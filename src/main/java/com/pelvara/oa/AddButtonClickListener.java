package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The add button of ContactBookGroupActivity's empty state starts creating a group chat.
 */
class AddButtonClickListener implements View.OnClickListener {
    private final ContactBookGroupActivity activity;

    AddButtonClickListener(ContactBookGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactBookCreateGroupActivity.class);
        intent.putExtra("type", 13);
        activity.startActivity(intent);
    }
}
