package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to dissolving a department on DepartmentInfoActivity: on success it leaves the stored
 * departments, they are fetched again, and the screen closes with RESULT_OK; otherwise the
 * server's message shows.
 */
class DeleteDepartmentResponseListener implements BasicResponse.APIFinishCallback {
    private final DepartmentInfoActivity activity;

    DeleteDepartmentResponseListener(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            if (activity.organization != null) {
                OrganizationModel.getInstance(activity).deleteOrganizationData(activity.organization);
            }
            OrganizationModel.getInstance(activity).fetchDataFromNetworkFirst();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
