/*
 * Finishes UserDetailsEditActivity as soon as the button is tapped, with no confirmation step
 * first.
 */
package com.pelvara.oa;

import android.view.View;

/**
 * Back on UserDetailsEditActivity: closes the screen.
 */
class BackClickHandler implements View.OnClickListener {
    private final UserDetailsEditActivity activity;

    BackClickHandler(UserDetailsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
