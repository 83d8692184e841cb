/*
 * Two screens use this one callback type. The constructor that was called decides which activity
 * field is set, and the reply goes only to that screen. If neither field is set, the reply is
 * ignored.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.FreeRegisterApproveApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of accepting a join request. AuditDetailActivity shows the decided request (and returns
 * 200); PendingAuditActivity drops the request from its list.
 */
class ApproveCallback implements BasicResponse.APIFinishCallback {
    /**
     * Exactly one of these two fields is non-null, depending on the constructor that was used.
     */
    private AuditDetailActivity detailActivity;
    private PendingAuditActivity listActivity;
    /**
     * Stays -1 for the detail screen; for the list screen, it is the index of the accepted row.
     */
    private int position = -1;

    ApproveCallback(AuditDetailActivity activity) {
        this.detailActivity = activity;
    }

    ApproveCallback(PendingAuditActivity activity, int position) {
        this.listActivity = activity;
        this.position = position;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        boolean ok = ApiResults.ok(response);
        // On the detail screen, success also needs the typed response, because its JSON goes to
        // handleAuditResponse.
        if (detailActivity != null) {
            detailActivity.dismissProgress();
            if (ok && response instanceof FreeRegisterApproveApi.FreeRegisterApproveAPIResponse) {
                AuditDetailActivity.handleAuditResponse(detailActivity, ((FreeRegisterApproveApi.FreeRegisterApproveAPIResponse) response).mJsonObj);
            } else {
                ApiResults.toastFailure(detailActivity, response);
            }
        } else if (listActivity != null) {
            listActivity.dismissProgress();
            if (ok) {
                // An out-of-range position or a null list skips the removal; for example, position
                // 3 in a two-item list is ignored.
                if (listActivity.registerAuditItems != null && position >= 0
                        && position < listActivity.registerAuditItems.size()) {
                    listActivity.registerAuditItems.remove(position);
                }
                // The refresh runs even when no row was removed.
                listActivity.refreshView();
            } else {
                ApiResults.toastFailure(listActivity, response);
            }
        }
    }
}
