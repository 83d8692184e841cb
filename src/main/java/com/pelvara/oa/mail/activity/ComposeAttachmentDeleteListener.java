/*
 * Removes an attachment from the compose screen when its delete control is tapped. It updates the
 * activity's info list, expected attachment count, attachment list and attachment layout, then may
 * re-enable sending.
 */
package com.pelvara.oa.mail.activity;

import android.view.View;

import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.view.IFMessageComposeAttachmentClickListener;

class ComposeAttachmentDeleteListener implements IFMessageComposeAttachmentClickListener {

	final MessageComposeWeiboStyle activity;

	ComposeAttachmentDeleteListener(MessageComposeWeiboStyle activity) {
		this.activity = activity;
	}

	@Override
	public void onClickDelete(View view, MailAttachmentInfo info) {
		this.activity.infos.remove(info);
		// The expected count drops by one, so a pending load no longer holds back the send button.
		this.activity.attachmentCount = (-1 + this.activity.attachmentCount);
		// Only infos with a uri have a matching entry in the attachment list to remove.
		if (info.uri != null) {
			this.activity.removeAttachment(info.uri);
		}
		this.activity.layoutAttachment.removeItem(view);
		// Send is re-enabled only when loaded attachments equal the reduced expected count and
		// some recipient list validates; otherwise its state stays as it was.
		if (this.activity.attachments.size() == this.activity.attachmentCount)
			if (this.activity.addressValidtorCheck(this.activity.toList) || this.activity.addressValidtorCheck(this.activity.ccList)
					|| this.activity.addressValidtorCheck(this.activity.bccList)) {
				this.activity.mBatchButtonCenter.setEnabled(true);
			}
		this.activity.mDraftNeedsSaving = true;
	}
}
