/*
 * Plain holder for one comment row: author avatar, name, time and text, plus an attachment section
 * with its toggle, arrow and count. It also holds eight picture slots split over two rows, the
 * reply and like areas with their icon and counts, and a new-attachment icon.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of OpportunityCommentAdapter.
 */
public class OpportunityCommentViewHolder {

    public ImageView avatar;
    public TextView name;
    public TextView time;
    public TextView content;
    public View divider;
    public ImageView indicator;
    public LinearLayout attachmentToggle;
    public ImageView toggleArrow;
    public TextView attachmentCount;
    public LinearLayout attachmentLayout;
    public LinearLayout pictureRow1;
    public LinearLayout pictureRow2;
    public ImageView picture1;
    public ImageView picture2;
    public ImageView picture3;
    public ImageView picture4;
    public ImageView picture5;
    public ImageView picture6;
    public ImageView picture7;
    public ImageView picture8;
    public LinearLayout replyLayout;
    public LinearLayout likeLayout;
    public ImageView likeIcon;
    public TextView replyCount;
    public TextView likeCount;
    public ImageView newAttachmentIcon;
}
