/*
 * Adapts a POP3 mailbox to the app's Store and Folder model by delegating to Jakarta Mail's POP3
 * provider. The store decodes its settings and builds a Session once, and connect lazily creates
 * and reconnects one shared Jakarta store; Pop3Folder opens the server INBOX through it. The
 * folder builds a uid-to-message map from UIDL on first need and reuses it until the next open or
 * close. Lookups wrap entries as Pop3Message objects that keep the underlying message, recording
 * sequence number to uid in mSeqUidMap. Deletion means flagging DELETED and then calling expunge,
 * so that close removes the flagged messages.
 */
package com.pelvara.oa.mail.mail.store;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.controller.MessageRetrievalListener;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.internet.MimeMessage;

import org.eclipse.angus.mail.pop3.POP3Folder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.Session;
import jakarta.mail.UIDFolder;

/**
 * A POP3 server, reached through Jakarta Mail. It has one folder, INBOX; uids are the UIDL
 * strings.
 */
public class Pop3Store extends Store {
    private final ServerSettings mSettings;
    private final Session mSession;
    private jakarta.mail.Store mStore;

    public Pop3Store(Account account) throws MessagingException {
        super(account);
        try {
            // An IllegalArgumentException from decoding is rethrown as MessagingException, so the
            // constructor has one checked failure type.
            mSettings = decodeUri(account.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }
        mSession = JakartaMail.session(mSettings, "pop3");
    }

    public static ServerSettings decodeUri(String uri) {
        // 995 and 110 are the standard POP3-over-TLS and plain POP3 ports; Store.decodeUri decides
        // which one applies as the default.
        return Store.decodeUri(uri, "pop3", "POP3", 995, 110);
    }

    public static String createUri(ServerSettings server) {
        return Store.createUri("pop3", server);
    }

    /**
     * Synchronized, so every folder of this store shares one Jakarta store. It is created on first
     * use and connected with the stored host, port and credentials whenever isConnected reports
     * false, so a dropped connection is retried on the next call.
     */
    synchronized jakarta.mail.Store connect() throws MessagingException {
        try {
            if (mStore == null) {
                mStore = mSession.getStore(JakartaMail.protocol(mSettings, "pop3"));
            }
            if (!mStore.isConnected()) {
                mStore.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            }
            return mStore;
        } catch (jakarta.mail.MessagingException e) {
            throw JakartaMail.wrap(e);
        }
    }

    @Override
    public Folder getFolder(String name) {
        return getPop3Folder(name);
    }

    public Pop3Folder getPop3Folder(String name) {
        // Each call builds a new folder object, so open state, the uid map and mSeqUidMap belong
        // to that instance and are not shared between callers.
        return new Pop3Folder(this, name);
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) {
        List<Folder> folders = new ArrayList<Folder>();
        // The list holds just INBOX whatever forceListAll is.
        folders.add(getPop3Folder("INBOX"));
        return folders;
    }

    /**
     * Logs in and lists the inbox once.
     */
    @Override
    public void checkSettings() throws MessagingException {
        Pop3Folder folder = getPop3Folder("INBOX");
        try {
            // Opening connects and logs in, and counting makes a server round trip after login.
            // close in finally runs even on failure, and since expunge is not called it deletes
            // nothing.
            folder.open(Folder.OpenMode.READ_WRITE);
            folder.getMessageCount();
        } finally {
            folder.close();
        }
    }

    public static class Pop3Message extends MimeMessage {
        /**
         * Set by wrapMessage; jakartaMessage reuses it only while it belongs to the folder's
         * current POP3Folder.
         */
        jakarta.mail.Message mJakarta;

        Pop3Message(String uid, Folder folder) {
            this.mUid = uid;
            this.mFolder = folder;
        }
    }

    public static class Pop3Folder extends Folder {
        private final Pop3Store mPop3Store;
        private final String mName;
        private POP3Folder mFolder;
        private OpenMode mMode;
        /**
         * Set by expunge and passed to close, so DELETED flags are carried out only if expunge ran
         * since the last open.
         */
        private boolean mExpunge;
        /**
         * Maps sequence number to uid for messages wrapped or fetched since the last getMessages
         * call, in insertion order. It has its own monitor because unsynchronized methods such as
         * fetch write to it.
         */
        private final Map<Long, String> mSeqUidMap = new LinkedHashMap<Long, String>();
        /**
         * A lazily built uid lookup for the open session; null means rebuild on next use. open and
         * close reset it because messages belong to one session.
         */
        private Map<String, jakarta.mail.Message> mUidToMessage;

        Pop3Folder(Pop3Store store, String name) {
            super(store.getAccount());
            mPop3Store = store;
            // Only INBOX in any letter case is normalized; other names are kept as given so that
            // open and exists can reject them.
            mName = name.equalsIgnoreCase("INBOX") ? "INBOX" : name;
        }

        @Override
        public String getName() {
            return mName;
        }

        private POP3Folder openFolder() throws MessagingException {
            if (!isOpen()) {
                // Callers needing the server folder open it implicitly in READ_WRITE, so counting
                // and fetching work without an explicit open.
                open(OpenMode.READ_WRITE);
            }
            return mFolder;
        }

        @Override
        public synchronized void open(OpenMode mode) throws MessagingException {
            // Any name but INBOX fails here, before a connection is made.
            if (!"INBOX".equals(mName)) {
                throw new MessagingException("Folder does not exist");
            }
            if (isOpen()) {
                return;
            }
            try {
                mFolder = (POP3Folder) mPop3Store.connect().getFolder("INBOX");
                // READ_WRITE lets DELETED flags be applied when the folder closes.
                mFolder.open(jakarta.mail.Folder.READ_WRITE);
                mMode = OpenMode.READ_WRITE;
                mExpunge = false;
                // A new session starts with expunge off and drops the old uid map, whose messages
                // belong to the previous session.
                mUidToMessage = null;
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        /**
         * Ends the session; deletions are carried out only after expunge.
         */
        @Override
        public synchronized void close() {
            try {
                if (mFolder != null && mFolder.isOpen()) {
                    // With Jakarta Mail's POP3 provider, close(true) deletes messages flagged
                    // DELETED before quitting; with false they stay on the server.
                    mFolder.close(mExpunge);
                }
            } catch (Exception e) {
                // the connection is gone already
            }
            // Reset even when closing failed, so a later open starts a fresh session and uid map.
            mMode = null;
            mUidToMessage = null;
        }

        @Override
        public boolean isOpen() {
            return mFolder != null && mFolder.isOpen();
        }

        @Override
        public OpenMode getMode() {
            return mMode;
        }

        @Override
        public boolean create(FolderType type) {
            return false;
        }

        @Override
        public boolean exists() {
            return "INBOX".equals(mName);
        }

        @Override
        public void delete(boolean recurse) throws MessagingException {
            throw new MessagingException("POP3 folders cannot be deleted");
        }

        @Override
        public int getMessageCount() throws MessagingException {
            try {
                return openFolder().getMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public int getUnreadMessageCount() {
            // POP3 keeps no read state, so -1 is returned instead of a count.
            return -1;
        }

        private synchronized Map<String, jakarta.mail.Message> uidMap() throws MessagingException {
            if (mUidToMessage == null) {
                try {
                    POP3Folder folder = openFolder();
                    jakarta.mail.Message[] all = folder.getMessages();
                    jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
                    // Requesting UID in the profile lets the provider load all UIDL values in one
                    // request rather than one per message.
                    fp.add(UIDFolder.FetchProfileItem.UID);
                    folder.fetch(all, fp);
                    mUidToMessage = new LinkedHashMap<String, jakarta.mail.Message>();
                    for (jakarta.mail.Message jm : all) {
                        // Keyed by UIDL string in server order; if two messages shared a uid, the
                        // later one would replace the earlier.
                        mUidToMessage.put(folder.getUID(jm), jm);
                    }
                } catch (jakarta.mail.MessagingException e) {
                    throw JakartaMail.wrap(e);
                }
            }
            return mUidToMessage;
        }

        private Pop3Message wrapMessage(String uid, jakarta.mail.Message jm) {
            Pop3Message message = new Pop3Message(uid, this);
            message.mJakarta = jm;
            synchronized (mSeqUidMap) {
                // The int message number is widened to a long key for getMessageSeqUidMap.
                mSeqUidMap.put((long) jm.getMessageNumber(), uid);
            }
            return message;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            jakarta.mail.Message jm = uidMap().get(uid);
            return jm == null ? null : wrapMessage(uid, jm);
        }

        /**
         * POP3 keeps no dates on the server, so earliestDate is not applied here.
         */
        @Override
        public Message[] getMessages(int start, int end, Date earliestDate,
                MessageRetrievalListener listener) throws MessagingException {
            // The range is 1-based and inclusive; zero, negative or reversed bounds are rejected.
            // Example: start 3, end 5 passes, selects messages numbered 3 to 5 and reports a total
            // of 3 to the listener.
            if (start < 1 || end < 1 || end < start) {
                throw new MessagingException(String.format("Invalid message set %d %d", start, end));
            }
            synchronized (mSeqUidMap) {
                // Cleared first so the sequence map describes this call's result.
                mSeqUidMap.clear();
            }
            List<Message> messages = new ArrayList<Message>();
            int i = 0;
            // Walks the whole uid map and filters by message number, so an end beyond the mailbox
            // size yields fewer messages than end - start + 1, while the reported total stays
            // unchanged.
            for (Map.Entry<String, jakarta.mail.Message> entry : uidMap().entrySet()) {
                int number = entry.getValue().getMessageNumber();
                if (number >= start && number <= end) {
                    if (listener != null) {
                        // messageStarted gets the index before messageFinished increments it, so
                        // both calls for one message share the same index.
                        listener.messageStarted(entry.getKey(), i, end - start + 1);
                    }
                    Message message = wrapMessage(entry.getKey(), entry.getValue());
                    messages.add(message);
                    if (listener != null) {
                        listener.messageFinished(message, i++, end - start + 1);
                    }
                }
            }
            return messages.toArray(new Message[messages.size()]);
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
                throws MessagingException {
            synchronized (mSeqUidMap) {
                mSeqUidMap.clear();
            }
            // A null array selects every message on the server; requested uids absent from the
            // server are skipped without error.
            List<String> wanted = uids == null ? null : Arrays.asList(uids);
            List<Message> messages = new ArrayList<Message>();
            for (Map.Entry<String, jakarta.mail.Message> entry : uidMap().entrySet()) {
                if (wanted == null || wanted.contains(entry.getKey())) {
                    Message message = wrapMessage(entry.getKey(), entry.getValue());
                    messages.add(message);
                    if (listener != null) {
                        // The reported total is the server's message count, not the number
                        // requested, and no messageStarted call is made here.
                        listener.messageFinished(message, messages.size() - 1, uidMap().size());
                    }
                }
            }
            return messages.toArray(new Message[messages.size()]);
        }

        @Override
        public Map<Long, String> getMessageSeqUidMap() {
            synchronized (mSeqUidMap) {
                // A copy taken under the lock, so callers can iterate it while other calls keep
                // writing.
                return new LinkedHashMap<Long, String>(mSeqUidMap);
            }
        }

        private jakarta.mail.Message jakartaMessage(Message message) throws MessagingException {
            // A wrapped message is reused only if it came from the POP3Folder open now. After a
            // reopen its folder differs, so the uid is looked up again in the new session's map.
            if (message instanceof Pop3Message && ((Pop3Message) message).mJakarta != null
                    && ((Pop3Message) message).mJakarta.getFolder() == mFolder) {
                return ((Pop3Message) message).mJakarta;
            }
            jakarta.mail.Message jm = uidMap().get(message.getUid());
            if (jm == null) {
                // A uid no longer on the server fails the whole call.
                throw new MessagingException("Message " + message.getUid() + " is not on the server");
            }
            return jm;
        }

        /**
         * ENVELOPE reads the header (TOP); every other item downloads the whole message.
         */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            if (messages == null || messages.length == 0) {
                return;
            }
            try {
                for (int i = 0; i < messages.length; i++) {
                    Message message = messages[i];
                    jakarta.mail.Message jm = jakartaMessage(message);
                    if (listener != null) {
                        listener.messageStarted(message.getUid(), i, messages.length);
                    }
                    synchronized (mSeqUidMap) {
                        // Fetched messages are recorded too, so the map also covers messages not
                        // obtained through getMessages.
                        mSeqUidMap.put((long) jm.getMessageNumber(), message.getUid());
                    }
                    MimeMessage mime = (MimeMessage) message;
                    if (fp.contains(FetchProfile.Item.BODY) || fp.contains(FetchProfile.Item.BODY_SANE)
                            || fp.contains(FetchProfile.Item.STRUCTURE)) {
                        // Any body or structure item downloads the full message into the local
                        // MimeMessage and marks it X_DOWNLOADED_FULL.
                        JakartaMail.readInto(jm, mime);
                        message.setFlag(Flag.X_DOWNLOADED_FULL, true);
                    } else if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                        // Headers are copied only when the message has none yet, so a message
                        // already holding headers makes no header request.
                        if (mime.getHeaderNames().isEmpty()) {
                            JakartaMail.copyHeaders(jm, mime);
                        }
                    }
                    // The size from the server is set for every profile, even one with none of
                    // these items.
                    mime.setSize(jm.getSize());
                    if (listener != null) {
                        listener.messageFinished(message, i, messages.length);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Map<String, String> appendMessages(Message[] messages) throws MessagingException {
            throw new MessagingException("POP3 cannot store messages on the server");
        }

        /**
         * Only DELETED has a meaning on a POP3 server; it takes effect on close after expunge.
         */
        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            try {
                for (Flag flag : flags) {
                    // Flags other than DELETED reach only the local message objects below, never
                    // the server.
                    if (flag == Flag.DELETED) {
                        for (Message message : messages) {
                            // Flagging alone deletes nothing; close carries out the deletion only
                            // if expunge was called.
                            jakartaMessage(message).setFlag(jakarta.mail.Flags.Flag.DELETED, value);
                        }
                    }
                }
                for (Message message : messages) {
                    // Local flags are set after the server loop, so a server error leaves every
                    // message's local flags unchanged.
                    message.setFlags(flags, value);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public void expunge() {
            // Only records the request; nothing reaches the server until close.
            mExpunge = true;
        }

        @Override
        public boolean isFlagSupported(Flag flag) {
            return flag == Flag.DELETED;
        }

        @Override
        public boolean supportsFetchingFlags() {
            // POP3 keeps no flags on the server to fetch.
            return false;
        }
    }
}
