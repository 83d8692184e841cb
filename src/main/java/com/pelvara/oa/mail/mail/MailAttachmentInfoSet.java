/*
 * Groups the attachments of one message with that message's account, subject, sender, date and
 * content, so lists of sets can be sorted newest first and searched for a given attachment.
 */
package com.pelvara.oa.mail.mail;

import com.pelvara.oa.mail.Account;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 邮件附件列表对应的邮件信息实体类, 包含Account、messageid、attachmentinfos
 */
public class MailAttachmentInfoSet implements Comparable<MailAttachmentInfoSet> {
    public long messageid;
    public Account mAccount;
    public String mailSubject;
    public String from;
    public String stringDate;
    public String mailContent;
    public Date date;
    public List<MailAttachmentInfo> attachmentInfos;

    public MailAttachmentInfoSet(long messageid) {
        this.messageid = messageid;
        this.attachmentInfos = new ArrayList<>();
    }

    /**
     * Linear scan by attachmentID; returns false for an empty list.
     */
    public boolean containsThisAttachment(long attachmentId) {
        for (MailAttachmentInfo item : attachmentInfos) {
            if (item.attachmentID == attachmentId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(MailAttachmentInfoSet item) {
        // Reversed date order: a set dated earlier compares greater, so sorting puts the newest
        // first. Both dates must be non-null.
        if (this.date.before(item.date)) {
            return 1;
        } else if (this.date.after(item.date)) {
            return -1;
        } else {
            return 0;
        }
    }

    public boolean equals(MailAttachmentInfoSet item) {
        // Compares messageid only, ignoring account and attachments.
        return this.messageid == item.messageid;
    }
}
