package com.pelvara.oa;

import android.os.Handler;
import android.os.Message;

/**
 * Moves the landing screen on when its delayed message 1000 arrives.
 */
public class NavigateHandler extends Handler {

    private final LandingActivity activity;

    public NavigateHandler(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && !activity.isFinishing()) {
            activity.navigateNext();
        }
    }
}
