/*
 * Forwards a tap in the approver list to SelectOnePick, which handles the single choice.
 */
package com.pelvara.oa;

import android.view.View;
import android.widget.AdapterView;

/**
 * A person tapped on ContactBookApprovalSingleActivity (an approver) is the pick.
 */
class ApprovalItemClickListener implements AdapterView.OnItemClickListener {
    private final ContactBookApprovalSingleActivity activity;

    ApprovalItemClickListener(ContactBookApprovalSingleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picked object comes from the adapter by position rather than from the tapped view.
        SelectOnePick.pick(activity, parent.getItemAtPosition(position));
    }
}
