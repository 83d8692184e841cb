package com.pelvara.oa.views.customlistview;

import android.view.View;

/**
 * The reply mark of a comment row hands that comment to the screen's CommentClickListener.
 */
public class PositionClickListener implements View.OnClickListener {

    private final HeaderAdapter adapter;
    private final int position;

    public PositionClickListener(HeaderAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.mCommentClickListener != null) {
            adapter.mCommentClickListener.onCommentClick(adapter.getChatList().get(position));
        }
    }
}
