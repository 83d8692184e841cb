package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

import java.util.List;

/**
 * Off the UI thread, finds the follow-up records of OpportunityDetailActivity's opportunity last
 * shown and shows them until the server answers.
 */
class RecordsLoadTask implements Runnable {
    private final OpportunityDetailActivity activity;
    private final long opportunityId;

    RecordsLoadTask(OpportunityDetailActivity activity, long opportunityId) {
        this.activity = activity;
        this.opportunityId = opportunityId;
    }

    @Override
    public void run() {
        List<CrmCommentModel> records = OpportunityDetailCache.getComments(opportunityId);
        if (records != null && !records.isEmpty()) {
            activity.handler.obtainMessage(OpportunityDetailHandler.MSG_RECORDS, records).sendToTarget();
        }
    }
}
