/*
 * Opens YXEditTextActivity titled for feedback, after resetting the about screen's click counter
 * through YXAboutActivity.resetClickCount.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

/**
 * "意见反馈" on YXAboutActivity opens the feedback editor.
 */
class FeedbackClickListener implements View.OnClickListener {
    private final YXAboutActivity activity;

    FeedbackClickListener(YXAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        YXAboutActivity.resetClickCount(activity);
        // initialText is a static shared field, so it is set to empty before the editor starts
        // instead of keeping whatever an earlier caller left there.
        YXEditTextActivity.initialText = "";
        Intent intent = new Intent(activity, YXEditTextActivity.class);
        intent.putExtra("title", "意见反馈");
        activity.startActivity(intent);
    }
}
