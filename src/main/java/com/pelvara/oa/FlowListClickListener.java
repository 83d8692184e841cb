/*
 * Turns a tap on an approval type in ApprovalListActivity into a GeneralApprovalActivity launch.
 * onItemClick checks the position against the children of the activity's optionsModel, then
 * openForm copies that element's id, name and type into the intent extras under "_id", "_name" and
 * "_type".
 */
package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.model.Element;
import com.pelvara.uicomp.widget.listview.AutoLineList.AutoLineItemClickListener;

/**
 * An approval type tapped in the list of ApprovalListActivity opens its new form
 * (GeneralApprovalActivity loads the form of that type).
 */
class FlowListClickListener implements AutoLineItemClickListener {
    private final ApprovalListActivity activity;

    FlowListClickListener(ApprovalListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A missing model, a missing child list or a position outside 0..size-1 ends the tap
        // silently; with three children, position 3 is ignored.
        if (activity.optionsModel == null || activity.optionsModel.children == null
                || position < 0 || position >= activity.optionsModel.children.size()) {
            return;
        }
        openForm(activity, activity.optionsModel.children.get(position));
    }

    static void openForm(ApprovalListActivity activity, Element element) {
        Intent intent = new Intent(activity, GeneralApprovalActivity.class);
        intent.putExtra("_id", element.id);
        intent.putExtra("_name", element.name);
        intent.putExtra("_type", element.type);
        activity.startActivity(intent);
    }
}
