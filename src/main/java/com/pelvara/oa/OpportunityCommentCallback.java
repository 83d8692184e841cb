package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.net.CrmNet.GetOpportunityCommentApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to a page of follow-up records for OpportunityDetailActivity: a first page (offset 0)
 * replaces the list and is kept for the next opening, a later page is appended; the empty view
 * shows while there are none.
 */
class OpportunityCommentCallback implements BasicResponse.APIFinishCallback {
    private final OpportunityDetailActivity activity;
    private final int offset;

    OpportunityCommentCallback(OpportunityDetailActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        activity.refreshList.onRefreshComplete();
        if (!ApiResults.ok(response) || !(response instanceof GetOpportunityCommentApi.GetOpportunityCommentResponse)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        GetOpportunityCommentApi.GetOpportunityCommentResponse page = (GetOpportunityCommentApi.GetOpportunityCommentResponse) response;
        if (offset == 0) {
            activity.comments.clear();
        }
        activity.comments.addAll(page.opportunityCommentList);
        if (offset == 0) {
            activity.saveComments(activity.comments);
        }
        refreshList(activity);
    }

    static void refreshList(OpportunityDetailActivity activity) {
        activity.emptyView.setVisibility(activity.comments.isEmpty() ? View.VISIBLE : View.GONE);
        activity.commentAdapter.notifyDataSetChanged();
    }
}
