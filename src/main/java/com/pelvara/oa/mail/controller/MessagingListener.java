/*
 * Defines the callbacks as a class, not an interface, so a listener subclasses it and overrides
 * only the events it handles. The callbacks come in groups: folder listing, local message listing,
 * mailbox sync, loading a message for display, mail checks, sending pending mail, changes to
 * single messages, attachments and remote search. Most of them take an account and name the folder
 * with a String.
 */
package com.pelvara.oa.mail.controller;

import android.content.Context;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.AccountStats;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.Part;

import java.util.List;

/**
 * Hears what MessagingController does. Every callback does nothing here; listeners override
 * those they need. Callbacks arrive on the controller's threads.
 */
public class MessagingListener {

    public void accountStatusChanged(Account account, AccountStats stats) {
    }

    public void listFoldersStarted(Account account) {
    }

    /**
     * Unlike most callbacks, which name a folder with a String, this one passes the Folder objects
     * themselves.
     */
    public void listFolders(Account account, Folder[] folders) {
    }

    public void listFoldersFinished(Account account) {
    }

    /**
     * Most failure callbacks report a message String; loadMessageForViewFailed passes a Throwable,
     * and sendPendingMessagesFailed passes only the account.
     */
    public void listFoldersFailed(Account account, String message) {
    }

    public void listLocalMessagesStarted(Account account, String folder) {
    }

    public void listLocalMessagesAddMessages(Account account, String folder, List<Message> messages) {
    }

    public void listLocalMessagesUpdateMessage(Account account, String folder, Message message) {
    }

    public void listLocalMessagesRemoveMessage(Account account, String folder, Message message) {
    }

    public void listLocalMessagesFinished(Account account, String folder) {
    }

    public void listLocalMessagesFailed(Account account, String folder, String message) {
    }

    public void synchronizeMailboxStarted(Account account, String folder) {
    }

    public void synchronizeMessageEnvelopeFinished(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxAddOrUpdateMessage(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxFlags(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxRemovedMessage(Account account, String folder, Message message) {
    }

    public void synchronizeMailboxFinished(Account account, String folder,
            int totalMessagesInMailbox, int numNewMessages) {
    }

    public void synchronizeMailboxFailed(Account account, String folder, String message) {
    }

    public void loadMessageForViewStarted(Account account, String folder, String uid) {
    }

    /**
     * The headers, body and finished callbacks all carry the same account, folder and uid, so a
     * listener can tie them to one loadMessageForViewStarted.
     */
    public void loadMessageForViewHeadersAvailable(Account account, String folder, String uid,
            Message message) {
    }

    public void loadMessageForViewBodyAvailable(Account account, String folder, String uid,
            Message message) {
    }

    public void loadMessageForViewFinished(Account account, String folder, String uid,
            Message message) {
    }

    public void loadMessageForViewFailed(Account account, String folder, String uid, Throwable t) {
    }

    public void checkMailStarted(Context context, Account account) {
    }

    public void checkMailFinished(Context context, Account account) {
    }

    public void sendPendingMessagesStarted(Account account) {
    }

    public void sendPendingMessagesCompleted(Account account) {
    }

    public void sendPendingMessagesFailed(Account account) {
    }

    public void messageDeleted(Account account, String folder, Message message) {
    }

    public void messageFlagChanged(Account account, String folder, Message message) {
    }

    /**
     * A listener that keys messages by uid can replace oldUid with newUid here and keep finding
     * the message.
     */
    public void messageUidChanged(Account account, String folder, String oldUid, String newUid) {
    }

    public void folderStatusChanged(Account account, String folderName, int unreadMessageCount) {
    }

    public void refreshUI(Account account, String folder) {
    }

    public void systemStatusChanged() {
    }

    /**
     * The started, finished and failed callbacks share the same account, message, part and tag, so
     * a listener can match them.
     */
    public void loadAttachmentStarted(Account account, Message message, Part part, Object tag,
            boolean requiresDownload) {
    }

    public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
    }

    public void loadAttachmentFailed(Account account, Message message, Part part, Object tag,
            String reason) {
    }

    public void attachmentOfMessageUpdated(Account account, String folder, String messageUid,
            Message message, List<MailAttachmentInfo> attachments) {
    }

    public void remoteSearchAddMessage(Account account, String folderName, Message message,
            int numDone, int numTotal) {
    }

    /**
     * Carries no account, unlike the other search and sync callbacks.
     */
    public void remoteSearchFailed(String folder, String err) {
    }

    /**
     * Gets AccountStats with no account, unlike accountStatusChanged.
     */
    public void searchStats(AccountStats stats) {
    }

    /**
     * A queued command is done; more tells whether others are waiting.
     */
    public void controllerCommandCompleted(boolean more) {
    }
}
