/*
 * Base class with empty callbacks for viewing, opening, choosing and deleting attachments. Each
 * method does nothing, so subclasses override only the callbacks they need.
 */
package com.pelvara.oa.mail.activity;

import android.net.Uri;

import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;

/**
 * 附件查看, 选择附件, 删除附件操作接口
 */
public class IFAttachmentItemClickListener {
	public void showPhotoAttachment(final MailAttachmentInfoSet attachments,
			MailAttachmentInfo selectAttachment) {

	}

	public void onClickAttachment(Uri attachmentUri) {

	}

	public void onDeleteAttachment(Uri attachmentUri){
		
	}

	public void onAttachmentChoose(MailAttachmentInfo attachmentInfo) {
		
	}

}
