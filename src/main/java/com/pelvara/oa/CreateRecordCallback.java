package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating a record on ReceivableMoneyRecordActivity: on success the contract's record
 * list is told and the screen closes; otherwise the server's message shows.
 */
class CreateRecordCallback implements BasicResponse.APIFinishCallback {
    private final ReceivableMoneyRecordActivity activity;

    CreateRecordCallback(ReceivableMoneyRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnReceivableRecordListChangedEvent());
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
