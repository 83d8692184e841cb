package com.pelvara.oa;

import android.view.View;

/**
 * The right button of SuccessfulApplicationInfoActivity: tells the company's administrator about
 * the application.
 */
class SecondClickListener implements View.OnClickListener {
    private final SuccessfulApplicationInfoActivity activity;

    SecondClickListener(SuccessfulApplicationInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noticeAdmin();
    }
}
