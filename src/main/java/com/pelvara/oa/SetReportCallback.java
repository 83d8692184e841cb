package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving who reports to the user from SetWHoNeedReportActivity: the list was already
 * shown; a failure tells the server's message.
 */
class SetReportCallback implements BasicResponse.APIFinishCallback {
    private final SetWHoNeedReportActivity activity;

    SetReportCallback(SetWHoNeedReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
        }
    }
}
