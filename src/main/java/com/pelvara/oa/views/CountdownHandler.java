/*
 * Drives a per-second countdown on a CountdownButton by re-posting the same message to itself. The
 * button's own counters (mDefaultCounts, mMaxCounts, actionButton) are the shared state, so the
 * loop runs on from a first message and stops by itself.
 */
package com.pelvara.oa.views;

import android.os.Handler;
import android.os.Message;

/**
 * Counts a CountdownButton down once a second ("60秒后重发" ...), disabled meanwhile, then lets
 * it be pressed again.
 */
public class CountdownHandler extends Handler {

    private final CountdownButton button;

    public CountdownHandler(CountdownButton button) {
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        if (button.mDefaultCounts > 0) {
            button.actionButton = 1;
            button.setEnabled(false);
            button.setText(button.mDefaultCounts + "秒后重发");
            button.mDefaultCounts--;
            // Re-sends the same what after 1000 ms. With mDefaultCounts 3, the button shows 3, 2
            // and 1, then the else branch resets the count to mMaxCounts and re-enables the
            // button.
            sendEmptyMessageDelayed(msg.what, 1000);
        } else {
            button.actionButton = 0;
            button.mDefaultCounts = button.mMaxCounts;
            button.setEnabled(true);
            button.setText("重新获取");
        }
    }
}
