/*
 * Bound to one reply; mReplyClickListener is read at tap time, so a listener set after the row was
 * built still gets the reply, and a null one makes the tap do nothing.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.model.CrmModel.ReplyModel;

/**
 * The reply button of a reply answers it through the screen's ReplyClickListener.
 */
public class HeaderReplyClickListener implements View.OnClickListener {

    private final CrmHeaderAdapter adapter;
    private final ReplyModel reply;

    public HeaderReplyClickListener(CrmHeaderAdapter adapter, ReplyModel reply) {
        this.adapter = adapter;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        if (adapter.mReplyClickListener != null) {
            adapter.mReplyClickListener.onReplyClick(reply);
        }
    }
}
