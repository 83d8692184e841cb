package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of a message list: the stored message and what the row shows of it.
 */
public class MessageInfoHolder {
    public String date;
    public Date compareDate;
    public String compareSubject;
    public CharSequence sender;
    public String senderAddress;
    public String compareCounterparty;
    public String[] recipients;
    public String uid;
    public String accountUuid;
    public boolean read;
    public boolean answered;
    public boolean forwarded;
    public boolean flagged;
    public boolean downloaded;
    public boolean partially_downloaded;
    public boolean sendingInProgress;
    public boolean selected;
    public boolean hasExpanded;
    public boolean flingToLeftUnexpand;
    public boolean loadingFinished;
    /** The display name of the folder the message is being moved to. */
    public String destMovedFolder;
    public String itemSubject;
    public String itemContent;
    public String itemContentExpand;
    /** Groups the rows of one day under a list header. */
    public long headid;
    public LocalMessage message;
    public FolderInfoHolder folder;
    public List<MailAttachmentInfo> attachments = new ArrayList<MailAttachmentInfo>();

    public MessageInfoHolder() {
    }

    /**
     * Takes the size of a loaded attachment into the row's attachment list.
     */
    public void attachmentSizeChanged(Account account, Part part) {
        if (!(part instanceof LocalAttachmentBodyPart)) {
            return;
        }
        long attachmentId = ((LocalAttachmentBodyPart) part).getAttachmentId();
        synchronized (attachments) {
            for (MailAttachmentInfo info : attachments) {
                if (info.attachmentID == attachmentId) {
                    info.size = part.getSize();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageInfoHolder)) {
            return false;
        }
        MessageInfoHolder other = (MessageInfoHolder) o;
        return message != null && message.equals(other.message);
    }

    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }
}
