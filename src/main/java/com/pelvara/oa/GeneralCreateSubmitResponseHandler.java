package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the submit or draft save of GeneralCreateAddOneActivity: the loading dialog closes; on
 * success the approval lists reload and the screen closes with RESULT_OK, otherwise the server's
 * message shows.
 */
class GeneralCreateSubmitResponseHandler implements BasicResponse.APIFinishCallback {
    private final GeneralCreateAddOneActivity activity;

    GeneralCreateSubmitResponseHandler(GeneralCreateAddOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            FormSubmitted.done(activity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
