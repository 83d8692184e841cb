package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The fold toggle of an opportunity comment shows or hides its full text and picture rows; the
 * toggle's tag holds the state (0 folded, 1 open).
 */
public class AttachmentToggleListener implements View.OnClickListener {

    private final TextView countText;
    private final TextView content;
    private final ImageView arrow;
    private final LinearLayout row1;
    private final LinearLayout row2;

    public AttachmentToggleListener(OpportunityCommentAdapter adapter, TextView countText, TextView content,
            ImageView arrow, LinearLayout row1, LinearLayout row2) {
        this.countText = countText;
        this.content = content;
        this.arrow = arrow;
        this.row1 = row1;
        this.row2 = row2;
    }

    @Override
    public void onClick(View v) {
        boolean open = (Integer) v.getTag() == 0;
        v.setTag(open ? 1 : 0);
        int visibility = open ? View.VISIBLE : View.GONE;
        row1.setVisibility(visibility);
        row2.setVisibility(visibility);
        content.setMaxLines(open ? Integer.MAX_VALUE : 3);
        countText.setText(open ? "收起" : "展开");
        arrow.setRotation(open ? 180 : 0);
    }
}
