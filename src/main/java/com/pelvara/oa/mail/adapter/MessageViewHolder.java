/*
 * Holds the views of one message row so MessageListAdapter can rebind a recycled row without
 * searching its layout again; it is stored as the row view's tag and also listens to that row's
 * checkbox.
 */
package com.pelvara.oa.mail.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.mail.view.ImageCheckbox;
import com.pelvara.oa.mail.view.ImageCheckbox.OnCheckedChangeListener;

class MessageViewHolder implements OnCheckedChangeListener {

	public TextView subjectTextView;
	public TextView previewTextView;
	/**
	 * -1 means no row position is bound; bindView sets it to -1 while binding and to the row index
	 * at the end.
	 */
	public int position = -1;
	public TextView from;
	public TextView date;
	public ImageView chip;
    // 邮件发送失败的的标签
	public ImageView sendFailChip;
	public ImageView replyFlag;
	public ImageView forwardFlag;
	public ImageCheckbox selected;
	public ImageView attachmentView;
	public ImageView flagged;

	public RelativeLayout bgWrapper;

    // item外层布局
    public View layoutContent;

	final MessageListAdapter adapter;

	MessageViewHolder(MessageListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(ImageCheckbox buttonView, boolean isChecked) {
	}

}
