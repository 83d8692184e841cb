package com.pelvara.oa;

import com.pelvara.oa.net.GetWhoToSubmit;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET of the people who report to the user (type 1) for SetWHoNeedReportActivity: their
 * ids (numeric ones) become the subordinates shown; a failure tells the server's message.
 */
class SubmitListCallback implements BasicResponse.APIFinishCallback {
    private final SetWHoNeedReportActivity activity;

    SubmitListCallback(SetWHoNeedReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.subordinateIds.clear();
        if (ApiResults.ok(response) && response instanceof GetWhoToSubmit.GetWhoToSubmitResponse) {
            for (String id : ((GetWhoToSubmit.GetWhoToSubmitResponse) response).userIds) {
                try {
                    activity.subordinateIds.add(Integer.valueOf(id));
                } catch (NumberFormatException e) {
                    // not a person's id
                }
            }
        } else {
            ApiResults.toastFailure(activity, response);
        }
        activity.handler.sendEmptyMessage(UiHandler.MSG_SUBORDINATES_LOADED);
    }
}
