package com.pelvara.oa.mail.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;

/**
 * A QiduoListView of the attachment sets of AttachmentManagement (its items were String in the
 * decompiled file, which its adapter does not match) with only the two standard constructors.
 */
public class AttachmentsListView extends QiduoListView<MailAttachmentInfoSet> {

	public AttachmentsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AttachmentsListView(Context context) {
		super(context);
	}

}
