package com.pelvara.oa;

import com.pelvara.oa.adapter.CommentChangeCallBack;

/**
 * A follow-up record changed from the list of OpportunityDetailActivity (deleted, liked): the
 * records are loaded again.
 */
class CommentActionListener implements CommentChangeCallBack {
    private final OpportunityDetailActivity activity;

    CommentActionListener(OpportunityDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChanged() {
        activity.loadComments(activity.opportunityId, 0, Math.max(activity.comments.size(), 20));
    }
}
