/*
 * Backs one ListView column of the two-column picker. It holds its own list of the given strings
 * and the index of the chosen row, and redraws the column whenever either changes. The click
 * listeners set the choice through setSelectedPosition and read it back through getSelectedItem.
 */
package com.pelvara.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of TextTwoLinkageController. The chosen row is highlighted; the first column also
 * greys the rows that are not chosen, so it reads as the parent of the second.
 */
class LinkageAdapter extends BaseAdapter {
    private final Context context;
    private final AdapterLevel level;
    private final List<String> items = new ArrayList<>();
    /**
     * -1 means nothing is chosen; the value is not bounds-checked when it is set.
     */
    int selectedPosition = -1;

    LinkageAdapter(Context context, AdapterLevel level) {
        this.context = context;
        this.level = level;
    }

    /** A null list empties the column; the choice is cleared. */
    void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Reset because the old index would point into the new list.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Null while nothing is chosen. */
    String getSelectedItem() {
        // Guards against both -1 and an index past the end: position 2 with two items gives null.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return null;
        }
        return items.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, and a new TextView is built only when there is none to reuse. Text
        // and colours are set on every call, since a reused row keeps its last ones.
        if (convertView == null) {
            TextView text = new TextView(context);
            text.setTextSize(14);
            text.setPadding(DensityUtils.dpToPx(context, 18), DensityUtils.dpToPx(context, 11),
                    DensityUtils.dpToPx(context, 18), DensityUtils.dpToPx(context, 11));
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setSingleLine();
            convertView = text;
        }
        TextView text = (TextView) convertView;
        text.setText(getItem(position));
        boolean selected = position == selectedPosition;
        text.setTextColor(selected ? context.getResources().getColor(R.color.main_color)
                : Color.parseColor("#3A414A"));
        // In the first column the chosen row is white and the others grey; rows in the second
        // column are always white.
        if (level == AdapterLevel.OneLevel) {
            text.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#f2f4f8"));
        } else {
            text.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }
}
