/*
 * Plain public fields for every view of one follow-up record row: eight picture slots, avatar,
 * sender and time, text, file lines, like and reply areas with their counts, and a linked-content
 * block. CommentLikeClickListener and CrmCommentDetailResponseHandler pass the holder along so
 * that the adapter can redraw the like state of that same row.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one row of CrmCommentAdapter.
 */
public class CommentViewHolder {

    public ImageView picture1;
    public ImageView picture2;
    public ImageView picture3;
    public ImageView picture4;
    public ImageView picture5;
    public ImageView picture6;
    public ImageView picture7;
    public ImageView picture8;
    public ImageView avatar;
    public TextView senderName;
    public TextView commentTime;
    public TextView content;
    public LinearLayout fileArea;
    public LinearLayout fileLine1;
    public LinearLayout fileLine2;
    public ImageView commentIcon;
    public LinearLayout unfold;
    public View lineTop;
    public LinearLayout replyArea;
    public LinearLayout likeArea;
    public ImageView likeIcon;
    public TextView replyNum;
    public TextView likeNum;
    public ImageView newIcon;
    public TextView contentTitle;
    public TextView contentLine1;
    public TextView contentLine2;
    public View linkedContent;
    public ImageView linkedContentIcon;
    public TextView linkedContentText;
}
