package com.pelvara.oa;

import com.pelvara.uicomp.widget.DeleteableListView.DeleteListener;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

/**
 * A file removed from a plan's attachments on CrmPayPlanActivity: it leaves the plan's files and
 * the plan is saved.
 */
class PayPlanAttachmentDeleteListener implements DeleteListener {
    private final CrmPayPlanActivity activity;

    PayPlanAttachmentDeleteListener(CrmPayPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemDeleted(FileItem item) {
        new ListListener(activity).onItemDeleted(item);
        activity.contractPlan.newAttachments = activity.chooseFileList;
        activity.submitUpdate();
    }
}
