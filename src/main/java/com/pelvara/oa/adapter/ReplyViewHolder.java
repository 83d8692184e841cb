/*
 * Plain holder for a reply row: sender avatar and name, time, text, attachments and the reply
 * button, filled by the adapter.
 */
package com.pelvara.oa.adapter;

import android.widget.ImageView;
import android.widget.TextView;
import com.pelvara.uicomp.widget.AttachmentView.AttachmentView;

/**
 * Views of one row of CrmHeaderAdapter.
 */
public class ReplyViewHolder {

    public ImageView avatar;
    public TextView senderName;
    public TextView time;
    public TextView content;
    public AttachmentView attachmentView;
    public ImageView replyButton;
}
