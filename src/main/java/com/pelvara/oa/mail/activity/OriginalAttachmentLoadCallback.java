/*
 * Receives the result of loading an attachment from the original message. On success it builds an
 * Attachment from the downloaded local file and adds it with its info to the activity's lists. It
 * then posts a send-button check to the UI thread. On failure it posts a runnable that disables
 * sending.
 */
package com.pelvara.oa.mail.activity;

import android.net.Uri;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.view.IAttachmentLoadCallback;

import java.io.File;

class OriginalAttachmentLoadCallback implements IAttachmentLoadCallback {

	final MessageComposeWeiboStyle activity;

	OriginalAttachmentLoadCallback(MessageComposeWeiboStyle activity) {
		this.activity = activity;
	}

	@Override
	public void loadAttachmentFinished(boolean success, Account account, MailAttachmentInfo info) {
		if (success) {
			// The local file is found by a name built from the account uuid, attachment name,
			// message ID and attachment ID.
			File file = new File(Util.uniqueAttachmentName(this.activity.mAccount.getUuid(), info.name, info.messageID,
					info.attachmentID));
			Uri uri = Uri.fromFile(file);

			MessageComposeWeiboStyle.Attachment attachment = new MessageComposeWeiboStyle.Attachment();
			attachment.uri = uri;
			attachment.contentType = MimeUtility.getMimeTypeByExtension(file.getName());
			attachment.name = info.name;
			// Size comes from the file on disk, and File.length gives 0 if it does not exist.
			attachment.size = file.length();
			attachment.blOriginAttachment = true;
			// Duplicates caught by contains are skipped, so attachments and infos grow together.
			if (!this.activity.attachments.contains(attachment)) {
				this.activity.attachments.add(attachment);
				this.activity.infos.add(info);

				// Button changes go through runOnUiThread; the enable check waits until every
				// expected attachment is present.
				this.activity.runOnUiThread(new SendButtonEnableRunnable(this));
			}
		} else {
			activity.runOnUiThread(new SendButtonDisableRunnable(this));
		}
	}
}
