/*
 * Toggles one department in the selectedOrgs collection of ChooseParentOrgActivity, reached
 * through the adapter, and sets the row's checkbox to match.
 */
package com.pelvara.oa;

import android.view.MotionEvent;
import android.view.View;

import com.pelvara.oa.dao.Organization;

/**
 * Lifting the finger on a department's checkbox in ChooseParentOrgActivity ticks or unticks it.
 */
class CheckTouchListener implements View.OnTouchListener {
    private final ChooseParentOrgActivity$DepAdapater adapter;
    private final Organization org;
    private final DepViewHolder holder;

    CheckTouchListener(ChooseParentOrgActivity$DepAdapater adapter, Organization org, DepViewHolder holder) {
        this.adapter = adapter;
        this.org = org;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP changes the selection, so one press toggles once. Returning true for
        // every event consumes the touch, so the checkbox never gets it to toggle on its own.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ChooseParentOrgActivity activity = adapter.activity;
            if (activity.selectedOrgs.contains(org)) {
                activity.selectedOrgs.remove(org);
                holder.checkBox.setChecked(false);
            } else {
                activity.selectedOrgs.add(org);
                holder.checkBox.setChecked(true);
            }
        }
        return true;
    }
}
