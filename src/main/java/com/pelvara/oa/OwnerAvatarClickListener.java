/*
 * Opens UserContactDetailActivity with the User fixed at construction as its "user" extra, so this
 * listener always shows the same person, whichever view it is attached to.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.dao.User;

/**
 * The owner's avatar on a BaseDetailActivity opens the owner's card.
 */
class OwnerAvatarClickListener implements View.OnClickListener {
    /**
     * Serves both as the Intent's context and as the starter of the card screen.
     */
    private final BaseDetailActivity activity;
    private final User user;

    OwnerAvatarClickListener(BaseDetailActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, UserContactDetailActivity.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
    }
}
