/*
 * Callback for when an attachment load ends, with success and the account and attachment involved.
 */
package com.pelvara.oa.mail.view;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;

public interface IAttachmentLoadCallback {
    void loadAttachmentFinished(boolean success, Account account, MailAttachmentInfo mailAttachmentInfo);
}
