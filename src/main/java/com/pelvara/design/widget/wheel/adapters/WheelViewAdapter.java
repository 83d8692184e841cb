/*
 * Contract a wheel uses to count its items, get a view for an index (possibly reusing one it
 * returned before), and subscribe to data changes.
 */
package com.pelvara.design.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a wheel.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
