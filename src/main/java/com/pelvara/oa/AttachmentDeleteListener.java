package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.DeleteListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

/**
 * A file removed from a contract's attachments on CrmContractActivity: it leaves the contract's
 * files and the contract is saved.
 */
class AttachmentDeleteListener implements DeleteListener {
    private final CrmContractActivity activity;

    AttachmentDeleteListener(CrmContractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        new ListListener(activity).onItemDeleted(item);
        activity.contract.newAttachments = activity.chooseFileList;
        CrmContractActivity.requestUpdate(activity, activity.contract);
    }
}
