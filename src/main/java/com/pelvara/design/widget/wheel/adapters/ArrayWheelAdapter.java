package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    /**
     * Cycling is a setting of the wheel (AbstractWheel.setCyclic); the adapter's items are the
     * same either way.
     */
    public ArrayWheelAdapter(Context context, T[] items, boolean cyclic) {
        this(context, items);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
