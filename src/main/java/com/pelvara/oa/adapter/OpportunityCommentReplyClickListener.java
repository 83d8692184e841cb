/*
 * A click starts the intent that CrmFollowUpActivity.newIntent builds for the comment captured at
 * binding time. The screen therefore opens on that comment even if the list has shifted since.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.CrmFollowUpActivity;
import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * The reply area of an opportunity comment opens the comment to reply there.
 */
public class OpportunityCommentReplyClickListener implements View.OnClickListener {

    private final OpportunityCommentAdapter adapter;
    private final CrmCommentModel comment;

    public OpportunityCommentReplyClickListener(OpportunityCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        adapter.context.startActivity(CrmFollowUpActivity.newIntent(adapter.context, comment));
    }
}
