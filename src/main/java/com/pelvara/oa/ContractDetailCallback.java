/*
 * Handles the reply to a contract detail request for either ContractDetailActivity or
 * CrmContractActivity, whichever constructor was used. A reply counts as success only when the API
 * result is ok and it is a ContractDetailResponse carrying a contract. On success the contract
 * replaces the screen's copy and the screen redraws; otherwise a failure toast is shown.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.CrmNet.ContractDetailResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * A contract read again from the server: ContractDetailActivity redraws its header,
 * CrmContractActivity refills its form.
 */
class ContractDetailCallback implements BasicResponse.APIFinishCallback {
    private ContractDetailActivity detailActivity;
    private CrmContractActivity editActivity;

    ContractDetailCallback(ContractDetailActivity activity) {
        this.detailActivity = activity;
    }

    ContractDetailCallback(CrmContractActivity activity) {
        this.editActivity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        boolean ok = ApiResults.ok(response) && response instanceof ContractDetailResponse
                && ((ContractDetailResponse) response).contract != null;
        if (detailActivity != null) {
            // The loading indicator is dismissed on both outcomes, before the result is checked.
            detailActivity.dismissLoading();
            if (ok) {
                detailActivity.contract = ((ContractDetailResponse) response).contract;
                detailActivity.ensureCoverLayout();
            } else {
                ApiResults.toastFailure(detailActivity, response);
            }
        } else if (editActivity != null) {
            editActivity.dismissProgress();
            if (ok) {
                editActivity.contract = ((ContractDetailResponse) response).contract;
                editActivity.populateViews();
            } else {
                ApiResults.toastFailure(editActivity, response);
            }
        }
    }
}
