/*
 * A long press puts the comment's content on the system clipboard as plain text labelled
 * "content". It then shows a short toast confirming the copy.
 */
package com.pelvara.oa.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.model.CrmModel.CrmCommentModel;

/**
 * A long press on an opportunity comment's text copies it.
 */
public class OpportunityCommentLongClickListener implements View.OnLongClickListener {

    private final OpportunityCommentAdapter adapter;
    private final CrmCommentModel comment;

    public OpportunityCommentLongClickListener(OpportunityCommentAdapter adapter, CrmCommentModel comment) {
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("content", comment.getContent()));
        Toast.makeText(adapter.context, "已复制", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so a click listener on the same view does not
        // also fire when the finger lifts.
        return true;
    }
}
