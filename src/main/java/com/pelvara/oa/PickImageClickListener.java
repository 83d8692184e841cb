package com.pelvara.oa;

import android.view.View;

/**
 * The camera button of CommentActivity: offers camera or album (several pictures).
 */
class PickImageClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    PickImageClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommentActivity.showPhotoDialog(activity, 1);
    }
}
