/*
 * Mutable record of one mail attachment: its IDs, file type and category, folder, name, content
 * Uri and size.
 */
package com.pelvara.oa.mail.mail;

import android.net.Uri;

import com.pelvara.oa.mail.utils.AttachmentViewUtils.Category;
import com.pelvara.oa.mail.utils.AttachmentViewUtils.FileType;

/**
 * 邮件附件信息实体类
 */
public class MailAttachmentInfo {
    public long attachmentID;
    public long messageID;
    public FileType type;
    public String folderName;
    public Category category;
    public String name;
    public Uri uri;
    public int size;

    @Override
    public String toString() {
        // Concatenating with "" yields "null" instead of throwing when name is unset.
        return "" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MailAttachmentInfo) {
            MailAttachmentInfo obj = (MailAttachmentInfo) o;
            // Equality rests on attachmentID alone, so entries with the same attachmentID are
            // equal even when message or folder differ.
            if (this.attachmentID == obj.attachmentID)
                return true;
        }

        return false;
    }
}
