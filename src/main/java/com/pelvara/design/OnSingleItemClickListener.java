/*
 * Subclasses implement onSingleItemClick instead of onItemClick, which forwards an item click only
 * when it passes the time check below; the last accepted time is kept per listener instance.
 */
package com.pelvara.design;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops a click within 600 ms of the last accepted one.
 */
abstract public class OnSingleItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = 0;

    abstract public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTimeMillis = System.currentTimeMillis();
        // The time starts at 0, so the first click passes; a dropped click leaves lastClickTime
        // unchanged, so the 600 ms window counts from the last accepted click.
        if (currentTimeMillis - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = currentTimeMillis;
            onSingleItemClick(parent, view, position, id);
        }
    }

}
