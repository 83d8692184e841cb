package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving CrmCustomerActivity's customer: the form leaves editing, the customer is kept
 * locally, the customer lists reload and the caller gets RESULT_OK.
 */
class UpdateCustomerCallback implements BasicResponse.APIFinishCallback {
    private final CrmCustomerActivity activity;

    UpdateCustomerCallback(CrmCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            activity.editing = false;
            activity.refreshEditable();
            activity.saveButton.setText("编辑");
            CrmCustomerActivity.saveCustomerInBackground(activity, activity.customer);
            EventBus.getDefault().post(new OnMyCustomerChangedEvent());
            activity.setResult(Activity.RESULT_OK);
            ApiResults.toast(activity, "保存成功");
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
