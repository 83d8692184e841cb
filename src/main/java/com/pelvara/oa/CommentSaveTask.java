package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

import java.util.List;

/**
 * Keeps the first follow-up records shown on OpportunityDetailActivity for the next opening.
 */
class CommentSaveTask implements Runnable {
    private final OpportunityDetailActivity activity;
    private final List<CrmCommentModel> comments;

    CommentSaveTask(OpportunityDetailActivity activity, List<CrmCommentModel> comments) {
        this.activity = activity;
        this.comments = comments;
    }

    @Override
    public void run() {
        OpportunityDetailCache.putComments(activity.opportunityId, comments);
    }
}
