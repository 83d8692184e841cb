package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving a change of a record on ReceivableMoneyRecordActivity: on success the
 * contract's record list is told; otherwise the server's message shows.
 */
class UpdateRecordCallback implements BasicResponse.APIFinishCallback {
    private final ReceivableMoneyRecordActivity activity;

    UpdateRecordCallback(ReceivableMoneyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
