/*
 * Click handler that opens ChatMessageActivity with the id and full name of the user loaded in
 * UserContactDetailActivity.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The action button of UserContactDetailActivity starts a chat with the person.
 */
class ActionClickListener implements View.OnClickListener {
    private final UserContactDetailActivity activity;

    ActionClickListener(UserContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps before the contact has loaded are ignored.
        if (activity.user == null) {
            return;
        }
        Intent intent = new Intent(activity, ChatMessageActivity.class);
        intent.putExtra("to_id", activity.user.getUserId());
        intent.putExtra("chat_title", activity.user.getFullname());
        // The type is put as the String "2", not an int, so the receiver has to read it with
        // getStringExtra.
        intent.putExtra("type", "2");
        activity.startActivity(intent);
    }
}
