package com.pelvara.oa.adapter;

/**
 * Told each time OpportunityCommentAdapter's comments have been redrawn.
 */
public interface CommentChangeCallBack {

    void onDataChanged();
}
