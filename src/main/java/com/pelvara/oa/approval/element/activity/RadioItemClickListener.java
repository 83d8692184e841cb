package com.pelvara.oa.approval.element.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an option of a radio element makes it the only selection.
 */
public class RadioItemClickListener implements AdapterView.OnItemClickListener {

    private final GeneralSelectActivity activity;

    public RadioItemClickListener(GeneralSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedIds.clear();
        activity.selectedIds.add(position);
        activity.adapter.notifyDataSetChanged();
    }
}
