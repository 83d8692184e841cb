package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.ReplyModel;

/**
 * A reply's answer mark on CrmFollowUpActivity: answers that reply's author.
 */
class FollowUpReplyClickListener implements com.pelvara.oa.adapter.ReplyClickListener {
    private final CrmFollowUpActivity activity;

    FollowUpReplyClickListener(CrmFollowUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReplyClick(ReplyModel reply) {
        CrmFollowUpActivity.replyTo(activity, reply);
    }
}
