/*
 * Captures the fragment and the row's contract when the dialog is built, and hands both to the
 * fragment's static deleteContract on confirm, so the delete always targets the contract the
 * dialog was opened for.
 */
package com.pelvara.oa.fragment.CRMFragment;

import com.pelvara.oa.model.CrmModel.ContractModel;
import com.pelvara.oa.views.crm.ConfirmDialog;

/**
 * Confirming the delete dialog of a ContractListFragment row deletes that contract.
 */
class DeleteContractListener implements ConfirmDialog.OnConfirmListener {
    private final ContractListFragment fragment;
    private final ContractModel contract;

    DeleteContractListener(ContractListFragment fragment, ContractModel contract) {
        this.fragment = fragment;
        this.contract = contract;
    }

    @Override
    public void onConfirm() {
        ContractListFragment.deleteContract(fragment, contract);
    }
}
