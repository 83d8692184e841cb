/*
 * Turns swipes on the compose screen into the screen's fling methods and leaves other gestures
 * unconsumed.
 */
package com.pelvara.oa.mail.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelvara.oa.mail.global.GlobalField;

/**
 * Turns a horizontal fling on the compose screen into its left or right fling.
 */
class ComposeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final MessageComposeWeiboStyle activity;

    ComposeGestureListener(MessageComposeWeiboStyle activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without both end events no distance can be measured, so the fling is not consumed.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // For example, dx = -200 with dy = 50 passes the last test; if the length and speed limits
        // also hold, leftFling is called.
        if (Math.abs(dx) > GlobalField.FLING_LENGTH && Math.abs(velocityX) > GlobalField.FLING_SPEED
                && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
            if (dx > 0) {
                activity.rightFling();
            } else {
                activity.leftFling();
            }
            return true;
        }
        return false;
    }
}
