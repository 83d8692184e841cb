/*
 * Handles the answer to loading one opportunity for whichever of two screens built it. The
 * constructor used sets one field and leaves the other null. For CreateOpportunityActivity, the
 * loading dialog closes and the opportunity, with its stage and level ids, fills the form. For
 * OpportunityDetailActivity, it is shown and saved for the next opening. A response counts only
 * when it succeeded, has the detail type and carries an opportunity.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.OpportunityDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of an opportunity: OpportunityDetailActivity shows it and keeps it for the next
 * opening; CreateOpportunityActivity (the information form) shows it in its fields. A failure
 * tells the server's message.
 */
class OpportunityDetailCallback implements BasicResponse.APIFinishCallback {
    private OpportunityDetailActivity activity;
    private CreateOpportunityActivity editActivity;

    OpportunityDetailCallback(OpportunityDetailActivity activity) {
        this.activity = activity;
    }

    OpportunityDetailCallback(CreateOpportunityActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // Only the CreateOpportunityActivity constructor sets editActivity, so a non-null value
        // picks the form path.
        if (editActivity != null) {
            showInForm(response);
            return;
        }
        // A closing detail screen drops the answer without any toast.
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof OpportunityDetailApi.OpportunityDetailResponse
                && ((OpportunityDetailApi.OpportunityDetailResponse) response).opportunity != null) {
            activity.opportunity = ((OpportunityDetailApi.OpportunityDetailResponse) response).opportunity;
            activity.showOpportunity(activity.opportunity);
            activity.saveOpportunity(activity.opportunity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }

    /** The opportunity's information screen (CreateOpportunityActivity, type 1) shows it. */
    private void showInForm(BasicResponse response) {
        // The loading dialog closes before the finishing check, so it is dismissed even when the
        // screen is closing.
        editActivity.dismissLoading();
        if (editActivity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof OpportunityDetailApi.OpportunityDetailResponse
                && ((OpportunityDetailApi.OpportunityDetailResponse) response).opportunity != null) {
            editActivity.opportunity = ((OpportunityDetailApi.OpportunityDetailResponse) response).opportunity;
            // Stage and level ids are copied onto the activity, so the choice prompts preselect
            // the loaded values.
            editActivity.progress = editActivity.opportunity.getProgress();
            editActivity.level = editActivity.opportunity.getLevel();
            editActivity.showOpportunity(editActivity.opportunity);
        } else {
            ApiResults.toastFailure(editActivity, response);
        }
    }
}
