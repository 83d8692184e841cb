/*
 * Shows the option strings of GeneralSelectActivity.selectData as CheckedTextView rows. Options
 * and selected positions are read from the activity on every call, so notifyDataSetChanged after a
 * change to selectedIds redraws the check marks. A row's position serves as its item id and as the
 * value kept in selectedIds.
 */
package com.pelvara.oa.approval.element.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * The options of GeneralSelectActivity, each with a check mark while it is selected.
 */
public class SelectDataAdapter extends BaseAdapter {

    private final GeneralSelectActivity activity;

    public SelectDataAdapter(GeneralSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.selectData.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.selectData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = new CheckedTextView(activity);
            // 15 dp of padding converted to pixels; at a density of 2.0 this gives 30 px.
            int padding = (int) (15 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(16);
            row.setTextColor(Color.parseColor("#1d1d1d"));
            row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        }
        row.setText(activity.selectData.get(position));
        boolean checked = activity.selectedIds.contains(position);
        row.setChecked(checked);
        // An unchecked row keeps its check mark but makes it fully transparent, so the text does
        // not shift. mutate keeps the alpha change from reaching the same drawable in other rows.
        row.getCheckMarkDrawable().mutate().setAlpha(checked ? 255 : 0);
        return row;
    }
}
