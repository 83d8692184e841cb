package com.pelvara.design;

import android.view.MenuItem;

/**
 * Menu item click listener that drops a click within 600 ms of the last accepted one; a dropped
 * click still counts as handled.
 */
abstract public class OnSingleMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = 0;

    abstract public boolean onSingleClick(MenuItem item);

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTimeMillis;
            return onSingleClick(item);
        }
        return true;
    }

}
