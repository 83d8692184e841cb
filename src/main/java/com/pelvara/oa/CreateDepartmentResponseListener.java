package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating a department on DepartmentInfoActivity: on success the departments are
 * fetched again (the department lists refresh) and the screen closes with RESULT_OK; otherwise the
 * server's message shows.
 */
class CreateDepartmentResponseListener implements BasicResponse.APIFinishCallback {
    private final DepartmentInfoActivity activity;

    CreateDepartmentResponseListener(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            OrganizationModel.getInstance(activity).fetchDataFromNetworkFirst();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
