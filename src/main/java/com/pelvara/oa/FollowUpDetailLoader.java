/*
 * Fetches the full follow-up record for CrmFollowUpActivity. load sends the detail request with
 * this object as its callback. OnRemoteApiFinish swaps in the fresh record before binding. Binding
 * runs even on failure, so the summary already held in activity.comment is shown instead.
 */
package com.pelvara.oa;

import android.content.Context;

import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi;
import com.pelvara.oa.net.CrmNet.CrmCommentDetailApi$GetCommentDetailByObjectId;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * Loads a follow-up record for CrmFollowUpActivity (the one passed in is only a summary): the
 * fresh record is shown with its replies; without one the passed summary is shown.
 */
class FollowUpDetailLoader implements BasicResponse.APIFinishCallback {
    private final Context context;
    private final CrmFollowUpActivity activity;

    FollowUpDetailLoader(Context context, CrmFollowUpActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    void load(long commentId) {
        CrmCommentDetailApi api = new CrmCommentDetailApi(String.valueOf(commentId));
        new PelvaraHttpResponseHandler(context, api, this);
        PelvaraRestClient.execute(api);
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        // The loading dialog is dismissed before the finishing check, so it also closes when the
        // screen is going away.
        activity.dismissLoading();
        if (activity.isFinishing()) {
            return;
        }
        // A success whose commentModel is null counts as a failure: the toast shows and the passed
        // summary stays in place.
        if (ApiResults.ok(response) && response instanceof CrmCommentDetailApi$GetCommentDetailByObjectId
                && ((CrmCommentDetailApi$GetCommentDetailByObjectId) response).commentModel != null) {
            activity.comment = ((CrmCommentDetailApi$GetCommentDetailByObjectId) response).commentModel;
        } else {
            ApiResults.toastFailure(activity, response);
        }
        CrmFollowUpActivity.bindComment(activity);
    }
}
