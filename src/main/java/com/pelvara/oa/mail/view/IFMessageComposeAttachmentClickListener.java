/*
 * Callback for a delete click on a compose screen attachment.
 */
package com.pelvara.oa.mail.view;

import android.view.View;

import com.pelvara.oa.mail.mail.MailAttachmentInfo;

public interface IFMessageComposeAttachmentClickListener {
    void onClickDelete(View view, MailAttachmentInfo mailAttachmentInfo);
}
