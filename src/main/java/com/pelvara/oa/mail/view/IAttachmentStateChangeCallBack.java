/*
 * Callback for an attachment download starting, with its info, or stopping.
 */
package com.pelvara.oa.mail.view;

import com.pelvara.oa.mail.mail.MailAttachmentInfo;

public interface IAttachmentStateChangeCallBack {
    void onAttachmentStartDownload(MailAttachmentInfo mailAttachmentInfo, boolean state);

    void onAttachmentStopDownload(boolean state);
}
