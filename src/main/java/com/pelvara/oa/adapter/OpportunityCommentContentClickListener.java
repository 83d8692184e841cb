/*
 * A click starts the intent that CrmFollowUpActivity.newIntent builds for the comment at the
 * stored row position.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.CrmFollowUpActivity;

/**
 * The text of an opportunity comment opens the comment with its replies.
 */
public class OpportunityCommentContentClickListener implements View.OnClickListener {

    private final OpportunityCommentAdapter adapter;
    private final int position;

    public OpportunityCommentContentClickListener(OpportunityCommentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The comment is looked up in adapter.list at click time, so the position must still be in
        // range if the list changed after binding.
        adapter.context.startActivity(CrmFollowUpActivity.newIntent(adapter.context, adapter.list.get(position)));
    }
}
