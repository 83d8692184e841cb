package com.pelvara.uicomp;

import android.view.View;

/**
 * Click listener of buttons and dialog buttons that ignores a second tap within MIN_INTERVAL
 * milliseconds; subclasses put their work in logic (or override onClick).
 */
public abstract class DialogClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - mLastClickTime >= MIN_INTERVAL) {
            mLastClickTime = now;
            logic(v);
        }
    }

    public void logic(View v) {
    }
}
