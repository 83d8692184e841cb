package com.pelvara.oa;

import android.view.View;

/**
 * Seven taps on YXAboutActivity's logo show the server the app talks to.
 */
class AboutLogoClickListener implements View.OnClickListener {
    private final YXAboutActivity activity;

    AboutLogoClickListener(YXAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.clickCount++;
        if (activity.clickCount >= 7) {
            YXAboutActivity.resetClickCount(activity);
            ApiResults.toast(activity, AppSettings.getServerAddress(activity));
        }
    }
}
