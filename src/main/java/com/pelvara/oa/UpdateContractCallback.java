package com.pelvara.oa;

import com.pelvara.oa.crm.event.OnContractChangedEvent;
import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving a contract's change on CrmContractActivity: on success the contract screens are
 * told; otherwise the server's message shows and the contract is reloaded to undo the change on
 * screen.
 */
class UpdateContractCallback implements BasicResponse.APIFinishCallback {
    private final CrmContractActivity activity;
    private final ContractModel contract;

    UpdateContractCallback(CrmContractActivity activity, ContractModel contract) {
        this.activity = activity;
        this.contract = contract;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response)) {
            EventBus.getDefault().post(new OnContractChangedEvent());
        } else {
            ApiResults.toastFailure(activity, response);
            CrmContractActivity.loadContractDetail(activity, contract.id);
        }
    }
}
