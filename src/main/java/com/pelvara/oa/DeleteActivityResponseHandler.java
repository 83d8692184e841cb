package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to deleting the item of WorkDetailActivity: on success it leaves the local store and the
 * screen closes (the list reloads); otherwise the server's message shows.
 */
class DeleteActivityResponseHandler implements BasicResponse.APIFinishCallback {
    private final WorkDetailActivity activity;

    DeleteActivityResponseHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.deleteLocalActivity(activity.objectType);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
