package com.pelvara.oa.mail.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the mail screens: it applies the colour theme on every resume and lets a screen watch
 * all touches with a gesture detector.
 */
public class BaseActivity extends Activity {
    protected GestureDetector mGestureDetector;

    @Override
    protected void onResume() {
        super.onResume();
        resetTheme();
    }

    /**
     * Applies GlobalField.themeMode to the screen's views.
     */
    protected void resetTheme() {
    }

    /**
     * The detector only observes, so the views still get every event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
