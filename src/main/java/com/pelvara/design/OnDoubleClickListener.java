/*
 * Sends a click to onDoubleClick when it comes under 300 ms after the previous one, otherwise to
 * onSingleClick, which does nothing unless overridden.
 */
package com.pelvara.design;

import android.view.View;

abstract public class OnDoubleClickListener implements View.OnClickListener {

    long lastClickTime = 0;

    /**
     * 双击
     */
    abstract public void onDoubleClick(View v);

    /**
     * 单击.
     */
    public void onSingleClick(View v) {
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 300) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // Updated after either branch, so three quick clicks give single, double, double.
        lastClickTime = currentTimeMillis;
    }

}
