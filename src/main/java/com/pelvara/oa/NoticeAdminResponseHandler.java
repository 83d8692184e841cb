package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to notifying the administrator (openaccount/noticeadmin) from
 * SuccessfulApplicationInfoActivity: success says so; a failure tells the server's message.
 */
class NoticeAdminResponseHandler implements BasicResponse.APIFinishCallback {
    private final SuccessfulApplicationInfoActivity activity;

    NoticeAdminResponseHandler(SuccessfulApplicationInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            ApiResults.toast(activity, "已通知管理员");
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
