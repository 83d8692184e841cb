package com.pelvara.oa;

import com.pelvara.oa.model.ApprovalFlow;
import com.pelvara.oa.views.CustomerListener;

/**
 * A flow row of ApprovalSelectActivity: ticking one chooses it and returns it; removing one
 * deletes it on the server and drops it from the list (a removed chosen flow is no longer
 * chosen).
 */
class FlowStatusListener implements CustomerListener {
    private final ApprovalSelectActivity activity;

    FlowStatusListener(ApprovalSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChecked(ApprovalFlow flow, boolean checked) {
        if (checked && !activity.editMode) {
            activity.selectFlow(flow);
            activity.finishWithSelected(flow.getId());
        }
    }

    @Override
    public void onRemoved(ApprovalFlow flow, boolean wasChecked) {
        activity.flows.remove(flow);
        if (wasChecked) {
            activity.selectedId = null;
        }
        activity.deleteFlow(flow);
    }
}
