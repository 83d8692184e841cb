package com.pelvara.oa;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import java.util.ArrayList;

/**
 * Answer to changing a department on DepartmentInfoActivity (name, manager or members): on success
 * the new name shows, the departments are fetched again and the caller is told (RESULT_OK);
 * otherwise the server's message shows and the members are read again.
 */
class EditDepartmentResponseListener implements BasicResponse.APIFinishCallback {
    private final DepartmentInfoActivity activity;
    private final String name;
    private final ArrayList<String> memberIds;

    EditDepartmentResponseListener(DepartmentInfoActivity activity, String name, ArrayList<String> memberIds) {
        this.activity = activity;
        this.name = name;
        this.memberIds = memberIds;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response)) {
            if (!TextUtils.isEmpty(name)) {
                activity.titleText.setText(String.format(activity.getString(R.string.tip_department_info), name));
            }
            if (activity.managerName != null) {
                activity.managerNameText.setText(activity.managerName);
            }
            activity.memberCountText.setText("共" + activity.members.size() + "人");
            activity.memberAdapter.notifyDataSetChanged();
            OrganizationModel.getInstance(activity).fetchDataFromNetworkFirst();
            activity.setResult(Activity.RESULT_OK);
        } else {
            ApiResults.toastFailure(activity, response);
            new Thread(new DepartmentMemberLoader(activity)).start();
        }
    }
}
