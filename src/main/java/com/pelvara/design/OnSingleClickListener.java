package com.pelvara.design;

import android.view.View;

/**
 * Click listener that drops repeated clicks: a click within 600 ms of the last accepted one is
 * ignored, so a double tap opens a screen or sends a request once.
 */
abstract public class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = 0;

    abstract public void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTimeMillis;
            onSingleClick(v);
        }
    }

}
