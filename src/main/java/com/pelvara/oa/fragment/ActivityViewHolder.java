/*
 * Caches the child views of one share list row so a recycled row needs no fresh lookups; create
 * finds each view once and stores the holder as the row's tag for later retrieval.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;

/**
 * Views of one row of ShareListFragment (R.layout.activity_message_item), kept as the row's tag.
 */
class ActivityViewHolder {
    /**
     * create does not set these three; they stay 0 and null until the code that binds the row
     * fills them.
     */
    int position;
    String objectType;
    String activityId;

    ImageView avatarView;
    TextView nameView, timeView, contentView;
    View attachmentIcon, attachmentCountView;
    TextView attachmentCountText;
    ImageView singleImageView;
    AttachmentView attachmentView;
    View likeContainer, commentContainer;
    ImageView likeIconView;
    TextView likeCountView, commentCountView;

    /**
     * The casts assume each id names a view of that type; a mismatch throws ClassCastException,
     * and an id absent from the layout leaves its field null.
     */
    static ActivityViewHolder create(View view) {
        ActivityViewHolder holder = new ActivityViewHolder();
        holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.attachmentIcon = view.findViewById(R.id.attachment_icon);
        holder.attachmentCountView = view.findViewById(R.id.attachment_count_layout);
        holder.attachmentCountText = (TextView) view.findViewById(R.id.attachment_count);
        holder.singleImageView = (ImageView) view.findViewById(R.id.single_image);
        holder.attachmentView = (AttachmentView) view.findViewById(R.id.attachment_view);
        holder.likeContainer = view.findViewById(R.id.like_container);
        holder.commentContainer = view.findViewById(R.id.comment_container);
        holder.likeIconView = (ImageView) view.findViewById(R.id.like_icon);
        holder.likeCountView = (TextView) view.findViewById(R.id.like_count);
        holder.commentCountView = (TextView) view.findViewById(R.id.comment_count);
        // Setting the tag here replaces any earlier tag on the view.
        view.setTag(holder);
        return holder;
    }
}
