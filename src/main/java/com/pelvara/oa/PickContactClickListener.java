package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The "@" button of CommentActivity: opens the contact scope picker (request 2000); the chosen
 * contacts are mentioned in the comment.
 */
class PickContactClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    PickContactClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactBookScopeActivity.class);
        intent.putExtra("type", 3);
        activity.startActivityForResult(intent, 2000);
    }
}
