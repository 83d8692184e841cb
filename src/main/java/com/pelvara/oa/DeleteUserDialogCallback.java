package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.ContactDeleteApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

/**
 * "删除" confirmed on ContactSettingActivity: the contact is deleted on the server; on success it is
 * stored as deleted (status "3") and the screen closes with RESULT_OK, so the contact card closes
 * too.
 */
class DeleteUserDialogCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final ContactSettingActivity activity;

    DeleteUserDialogCallback(ContactSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        activity.showDefaultLoading();
        ContactDeleteApi api = new ContactDeleteApi(activity.user);
        new PelvaraHttpResponseHandler(activity, api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                activity.dismissProgress();
                if (ApiResults.ok(response)) {
                    activity.user.setStatus("3");
                    UserModel.getInstance(activity).updateUserData(activity.user);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    ApiResults.toastFailure(activity, response);
                }
            }
        });
        PelvaraRestClient.execute(api);
    }
}
