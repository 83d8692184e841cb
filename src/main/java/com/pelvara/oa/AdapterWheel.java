/*
 * Wheel adapter that shows a fixed array of strings as its rows.
 */
package com.pelvara.oa;

import android.content.Context;

import com.pelvara.design.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Text wheel over the category or option names of ReimburseCreateAddOneActivity.
 */
class AdapterWheel extends AbstractWheelTextAdapter {
    private final String[] items;

    AdapterWheel(Context context, ReimburseCreateAddOneActivity activity, String[] items) {
        super(context);
        // A null array becomes an empty one, so the wheel shows no rows instead of throwing.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An index out of range gives an empty string rather than an exception.
        return index >= 0 && index < items.length ? items[index] : "";
    }
}
