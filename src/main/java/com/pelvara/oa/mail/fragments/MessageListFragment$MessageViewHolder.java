/*
 * Holds the views of one message list row together with per-row state, such as whether the row has
 * been expanded and its position.
 */
package com.pelvara.oa.mail.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.mail.view.CustomAttachmentImageViews;
import com.pelvara.oa.mail.view.EllipsizingTextView;
import com.pelvara.oa.mail.view.ImageCheckbox;
import com.pelvara.oa.mail.view.ImageCheckbox.OnCheckedChangeListener;

class MessageListFragment$MessageViewHolder implements ImageCheckbox.OnCheckedChangeListener {

  final MessageListFragment fragment;

    public MessageListFragment$MessageViewHolder(MessageListFragment messageListFragment) {
      fragment = messageListFragment;
    }

    public TextView subjectTextView;
    public ImageView chip;
    public ImageCheckbox selected;
    public TextView from;
    public TextView date;
    public View layoutContent;
    public EllipsizingTextView previewTextView;
    public View divideLine;

    public Button expandButton;

    public TextView sendInProgressView;
    /**
     * Starts false for each new holder.
     */
    public boolean hasExpanded = false;
    public RelativeLayout bgWrapper;
    public ImageView attachmentView;
    public ImageView flagged;

    public ImageView replyFlag;
    public ImageView forwardFlag;
    public CustomAttachmentImageViews imageContainer;

    /**
     * Both start at -1 until a row sets them.
     */
    public int position = -1;
    public int fromMaxWidth = -1;

    /**
     * Checkbox changes reported here are ignored, since the body is empty.
     */
    @Override
    public void onCheckedChanged(ImageCheckbox view, boolean isChecked) {
    }
  }
