/*
 * Holds the views of one HeaderAdapter row so they can be reused without being looked up again.
 * The constructor assigns nothing, so each public field is null until someone sets it.
 */
package com.pelvara.oa.views.customlistview;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;

/**
 * Views of one row of HeaderAdapter.
 */
public class ViewHolder {

    public ImageView avatarImageView;
    public ImageView followMarkImageView;
    public ImageView locationImageView;
    public TextView nameTextView;
    public TextView timeTextView;
    public TextView contentTextView;
    public View detailView;
    public AttachmentView attachmentView;
    public View atUserLayout;
    public TextView atUserTextView;
    public GridView likeGridView;
    public ImageView systemIconImageView;
    public TextView systemNameTextView;
    public TextView systemContentTextView;
    public TextView systemTimeTextView;

    public ViewHolder(HeaderAdapter adapter) {
    }
}
