package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * The file button of CommentActivity: opens the file chooser with the files already chosen
 * (request 1002).
 */
class PickFileClickListener implements View.OnClickListener {
    private final CommentActivity activity;

    PickFileClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FileChooseActivity.class);
        intent.putExtra("mfilechoose", activity.attachments);
        activity.startActivityForResult(intent, 1002);
    }
}
