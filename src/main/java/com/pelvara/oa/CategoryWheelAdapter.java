/*
 * Gives the wheel an item count and a label for each position; a null name array counts as empty.
 */
package com.pelvara.oa;

import android.content.Context;

import com.pelvara.design.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Text wheel over the category names of GeneralCreateAddOneActivity.
 */
class CategoryWheelAdapter extends AbstractWheelTextAdapter {
    private final String[] names;

    CategoryWheelAdapter(Context context, GeneralCreateAddOneActivity activity, String[] names) {
        super(context);
        this.names = names == null ? new String[0] : names;
    }

    @Override
    public int getItemsCount() {
        return names.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // An out-of-range position gets an empty label instead of an exception.
        return index >= 0 && index < names.length ? names[index] : "";
    }
}
