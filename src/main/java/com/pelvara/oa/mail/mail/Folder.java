package com.pelvara.oa.mail.mail;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.controller.MessageRetrievalListener;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A mail folder of a Store. Sequence numbers are those of the server (1 is the oldest message).
 */
public abstract class Folder {
    protected final Account mAccount;
    protected String status = null;
    protected long lastChecked = 0;

    public enum OpenMode {
        READ_WRITE, READ_ONLY,
    }

    public enum FolderType {
        HOLDS_FOLDERS, HOLDS_MESSAGES,
    }

    public enum FolderClass {
        NO_CLASS, INHERITED, FIRST_CLASS, SECOND_CLASS
    }

    protected Folder(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public abstract String getName();

    public abstract void open(OpenMode mode) throws MessagingException;

    /**
     * Closes the folder; errors are only logged, so callers can close in finally blocks.
     */
    public abstract void close();

    public abstract boolean isOpen();

    public abstract OpenMode getMode();

    public abstract boolean create(FolderType type) throws MessagingException;

    public abstract boolean exists() throws MessagingException;

    public abstract int getMessageCount() throws MessagingException;

    /**
     * The number of unseen messages, or -1 when the store cannot tell.
     */
    public abstract int getUnreadMessageCount() throws MessagingException;

    /**
     * The number of flagged messages, or -1 when the store cannot tell.
     */
    public int getFlaggedMessageCount() throws MessagingException {
        return -1;
    }

    /**
     * A message object for the uid, or null when the folder has none; its content is loaded by
     * fetch.
     */
    public abstract Message getMessage(String uid) throws MessagingException;

    /**
     * The messages with sequence numbers start to end (inclusive), newer than earliestDate when
     * that is given.
     */
    public abstract Message[] getMessages(int start, int end, Date earliestDate,
            MessageRetrievalListener listener) throws MessagingException;

    /**
     * The messages with these uids that the folder holds, or all of them for null.
     */
    public abstract Message[] getMessages(String[] uids, MessageRetrievalListener listener)
            throws MessagingException;

    /**
     * The messages whose numeric uid is at most maxUid.
     */
    public Message[] getMessages(int maxUid, MessageRetrievalListener listener)
            throws MessagingException {
        java.util.List<Message> result = new java.util.ArrayList<Message>();
        for (Message message : getMessages((String[]) null, null)) {
            try {
                if (Long.parseLong(message.getUid()) <= maxUid) {
                    result.add(message);
                    if (listener != null) {
                        listener.messageFinished(message, result.size() - 1, -1);
                    }
                }
            } catch (NumberFormatException e) {
                // local uids have no number
            }
        }
        return result.toArray(new Message[result.size()]);
    }

    public Message[] getMessages(MessageRetrievalListener listener, boolean includeDeleted)
            throws MessagingException {
        return getMessages(null, listener);
    }

    /**
     * The sequence number to uid map of the messages last listed or fetched.
     */
    public Map<Long, String> getMessageSeqUidMap() {
        return Collections.emptyMap();
    }

    /**
     * Looks up the uids of messages by Message-ID. With limit above 0 only the newest limit
     * messages are searched.
     */
    public Map<String, String> getMessageUidByMessageid(int limit, Date earliestDate,
            List<String> messageIds) throws MessagingException {
        return Collections.emptyMap();
    }

    /**
     * Stores the messages in the folder. When the server reports new uids the messages take them
     * and the old-to-new uid map is returned; otherwise null.
     */
    public abstract Map<String, String> appendMessages(Message[] messages) throws MessagingException;

    public Map<String, String> copyMessages(Message[] msgs, Folder folder) throws MessagingException {
        throw new MessagingException("copy is not supported by " + getClass().getSimpleName());
    }

    public Map<String, String> moveMessages(Message[] msgs, Folder folder) throws MessagingException {
        throw new MessagingException("move is not supported by " + getClass().getSimpleName());
    }

    /**
     * Marks the messages deleted; the trash folder name is not used by the stores here.
     */
    public void delete(Message[] msgs, String trashFolderName) throws MessagingException {
        setFlags(msgs, new Flag[] {Flag.DELETED}, true);
    }

    public abstract void delete(boolean recurse) throws MessagingException;

    public abstract void setFlags(Message[] messages, Flag[] flags, boolean value)
            throws MessagingException;

    public abstract void expunge() throws MessagingException;

    public abstract void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
            throws MessagingException;

    public void fetchPart(Message message, Part part, MessageRetrievalListener listener)
            throws MessagingException {
        throw new MessagingException("fetchPart is not supported by " + getClass().getSimpleName());
    }

    public boolean isFlagSupported(Flag flag) {
        return true;
    }

    public boolean supportsFetchingFlags() {
        return true;
    }

    /**
     * Stops a running download from another thread.
     */
    public void cancel() {
    }

    public long getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(long lastChecked) throws MessagingException {
        this.lastChecked = lastChecked;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) throws MessagingException {
        this.status = status;
    }

    public FolderClass getDisplayClass() {
        return FolderClass.NO_CLASS;
    }

    public FolderClass getSyncClass() {
        return getDisplayClass();
    }

    public FolderClass getPushClass() {
        return getSyncClass();
    }

    public void refresh(PreferencesManager preferences) throws MessagingException {
    }

    @Override
    public String toString() {
        return getName();
    }
}
