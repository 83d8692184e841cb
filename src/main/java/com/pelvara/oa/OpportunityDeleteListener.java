/*
 * Deletes the opportunity at the long-pressed position, looked up only once the dialog is
 * confirmed.
 */
package com.pelvara.oa;

import com.pelvara.oa.views.crm.ConfirmDialog;

/**
 * "删除该机会" confirmed on OpportunityActivity: the long-pressed opportunity is deleted.
 */
class OpportunityDeleteListener implements ConfirmDialog.OnConfirmListener {
    private final OpportunityActivity activity;
    private final int position;

    OpportunityDeleteListener(OpportunityActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onConfirm() {
        // The position is checked again because the list can be cleared and refilled between press
        // and confirm; when it is out of range, nothing is deleted.
        if (position >= 0 && position < activity.opportunities.size()) {
            activity.deleteOpportunity(activity.opportunities.get(position).getId());
        }
    }
}
