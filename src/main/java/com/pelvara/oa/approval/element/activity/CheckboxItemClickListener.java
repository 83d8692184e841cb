package com.pelvara.oa.approval.element.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an option of a checkbox element adds it to the selection or takes it out.
 */
public class CheckboxItemClickListener implements AdapterView.OnItemClickListener {

    private final GeneralSelectActivity activity;

    public CheckboxItemClickListener(GeneralSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Integer index = position;
        if (!activity.selectedIds.remove(index)) {
            activity.selectedIds.add(index);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
