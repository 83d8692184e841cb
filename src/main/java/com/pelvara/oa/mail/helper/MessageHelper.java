/*
 * Fills MessageInfoHolder rows from stored messages. populate copies flags, a sent date, the
 * counterparty, a sender address and a per-day header key, and populateForMessageList calls it and
 * then adds the subject and two previews. A single instance is kept for the process, and it holds
 * the Context given on the first getInstance call.
 */
package com.pelvara.oa.mail.helper;

import android.content.Context;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.activity.FolderInfoHolder;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fills message list rows from stored messages.
 */
public class MessageHelper {
    private static MessageHelper sInstance;

    private final Context mContext;

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static synchronized MessageHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageHelper(context);
        }
        return sInstance;
    }

    private MessageHelper(Context context) {
        mContext = context;
    }

    /**
     * Fills the row from the message: flags, sender (the recipients for messages the account
     * sent), dates and the day header id.
     */
    public void populate(MessageInfoHolder target, Message message, FolderInfoHolder folder,
            Account account) {
        // The cast requires a LocalMessage; any other Message type throws ClassCastException.
        LocalMessage localMessage = (LocalMessage) message;
        target.message = localMessage;
        target.uid = message.getUid();
        target.accountUuid = account.getUuid();
        target.folder = folder;
        target.read = message.isSet(Flag.SEEN);
        target.answered = message.isSet(Flag.ANSWERED);
        target.forwarded = message.isSet(Flag.FORWARD);
        target.flagged = message.isSet(Flag.FLAGGED);
        target.downloaded = message.isSet(Flag.X_DOWNLOADED_FULL);
        target.partially_downloaded = message.isSet(Flag.X_DOWNLOADED_PARTIAL);
        target.sendingInProgress = message.isSet(Flag.X_SEND_IN_PROGRESS);
        // A full or a partial download both count as finished loading.
        target.loadingFinished = target.downloaded || target.partially_downloaded;
        Date sentDate = message.getSentDate();
        // With no sent date, the internal date is used, else the current time. The value is
        // written back, so later reads of the message get the same date.
        if (sentDate == null) {
            sentDate = message.getInternalDate() != null ? message.getInternalDate() : new Date();
            message.setSentDate(sentDate);
        }
        target.compareDate = sentDate;
        target.date = formatDate(sentDate, "yyyy-MM-dd HH:mm");
        target.compareSubject = message.getSubject();
        Address[] addrs = message.getFrom();
        // When the first From address is one of the account's identities, the row names the To
        // recipients instead. compareCounterparty holds the same text, so sorting follows what is
        // shown. An empty From array goes to the else branch and gives an empty sender.
        if (addrs.length > 0 && account.isAnIdentity(addrs[0])) {
            CharSequence to = Address.toFriendly(message.getRecipients(Message.RecipientType.TO));
            target.compareCounterparty = to == null ? "" : to.toString();
            target.sender = to == null ? "" : to;
        } else {
            target.sender = Address.toFriendly(addrs);
            target.compareCounterparty = target.sender.toString();
        }
        // Without a From address, the counterparty text takes the place of the address.
        target.senderAddress = addrs.length > 0 ? addrs[0].getAddress() : target.compareCounterparty;
        Calendar day = Calendar.getInstance();
        day.setTime(sentDate);
        // Packs year and day of year into one key: day 45 of year Y gives Y*1000+45. The day never
        // exceeds 366, so each day gets its own key, and keys grow with time.
        target.headid = day.get(Calendar.YEAR) * 1000L + day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * As populate, plus the subject and the two previews the list shows.
     */
    public void populateForMessageList(MessageInfoHolder target, Message message,
            FolderInfoHolder folder, Account account) {
        populate(target, message, folder, account);
        target.itemSubject = message.getSubject();
        target.itemContent = target.message.getPreview();
        target.itemContentExpand = target.message.getPreviewExpand();
    }

    public String formatDate(Date date, String pattern) {
        // A new formatter is built for each call because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
