/*
 * Hosts one attachment set. Each setData call clears the previous set view's items and removes all
 * children. It then inflates a new MessageAttachmentSetView, given the account id, click listener
 * and data, so exactly one child remains.
 */
package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;

public class AttachmentsView extends LinearLayout {

	private Context mContext;
	private MailAttachmentInfoSet data;

	public AttachmentsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public AttachmentsView(Context context) {
		super(context);
		mContext = context;
	}

	public void setData(MailAttachmentInfoSet attachmentInfoSet, String accountuuid, IFAttachmentItemClickListener listener) {
		View view = this.getChildAt(0);
		// Only a previous set view gets its items cleared before removal; any other child is
		// simply removed.
		if (view instanceof MessageAttachmentSetView) {
			((MessageAttachmentSetView) view).removeAllViewItems();
		}
		this.removeAllViews();

		this.data = attachmentInfoSet;
		MessageAttachmentSetView attachmentSetView = (MessageAttachmentSetView) View.inflate(mContext,
				R.layout.message_attachment_set_view_layout, null);
		attachmentSetView.accountuuid = accountuuid;
		attachmentSetView.setListener(listener);
		attachmentSetView.setData(attachmentInfoSet);
		this.addView(attachmentSetView);

	}

}
