/*
 * Handles the finished detail request of ApprovalDetailActivity. The loader is hidden on every
 * answer. If the screen is still open, the scroll content is revealed, and then either the
 * reimbursement is bound or the failure is toasted and the screen finishes.
 */
package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.net.GetApprovalDetailApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of an approval for ApprovalDetailActivity: the approval is shown; without one the
 * screen says so and closes.
 */
class DetailLoadCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalDetailActivity activity;

    DetailLoadCallback(ApprovalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.hideLoading();
        // The loader is hidden first, even for a closing screen, so nothing stays on screen; after
        // that a finishing activity is neither rebound nor finished again.
        if (activity.isFinishing()) {
            return;
        }
        // The content is shown on failure too; the null check covers a layout without R.id.scroll.
        View content = activity.findViewById(R.id.scroll);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
        // All three checks must pass: a successful answer of another response type, or one with a
        // null mReimburse, counts as a failure.
        if (ApiResults.ok(response) && response instanceof GetApprovalDetailApi.GetReimburseDetailApiResponse
                && ((GetApprovalDetailApi.GetReimburseDetailApiResponse) response).mReimburse != null) {
            activity.bindReimburse(((GetApprovalDetailApi.GetReimburseDetailApiResponse) response).mReimburse);
        } else {
            ApiResults.toastFailure(activity, response);
            activity.finish();
        }
    }
}
