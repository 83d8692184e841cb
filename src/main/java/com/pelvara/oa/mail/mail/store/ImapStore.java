/*
 * Adapts an IMAP account to the app's Store, Folder and Message model by delegating to Jakarta
 * Mail's IMAP provider. ImapStore owns one Session and one lazily created Jakarta store, and every
 * ImapFolder reaches the server through connect(). Messages travel as ImapMessage wrappers keyed
 * by server UID. Each wrapper keeps its Jakarta message and records its sequence number in its
 * folder's sequence-to-UID map. fetch rebuilds part trees without content and tags each part with
 * its IMAP section number, which fetchPart later follows to download that part. ImapPusher runs
 * one daemon thread per folder that loops on IDLE and asks for a folder sync after each drop.
 */
package com.pelvara.oa.mail.mail.store;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.controller.MessageDownloadListener;
import com.pelvara.oa.mail.controller.MessageRetrievalListener;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.PushReceiver;
import com.pelvara.oa.mail.mail.Pusher;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.internet.BinaryTempFileBody;
import com.pelvara.oa.mail.mail.internet.MimeBodyPart;
import com.pelvara.oa.mail.mail.internet.MimeHeader;
import com.pelvara.oa.mail.mail.internet.MimeMessage;
import com.pelvara.oa.mail.mail.internet.MimeMultipart;
import com.pelvara.oa.mail.mail.internet.MimeUtility;

import org.eclipse.angus.mail.imap.AppendUID;
import org.eclipse.angus.mail.imap.IMAPFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.mail.FolderClosedException;
import jakarta.mail.Session;
import jakarta.mail.UIDFolder;
import jakarta.mail.event.MessageCountAdapter;
import jakarta.mail.event.MessageCountEvent;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimePart;
import jakarta.mail.search.ComparisonTerm;
import jakarta.mail.search.MessageIDTerm;
import jakarta.mail.search.ReceivedDateTerm;

/**
 * An IMAP server, reached through Jakarta Mail. Uids are the server's numeric UIDs.
 */
public class ImapStore extends Store {
    private final ServerSettings mSettings;
    private final Session mSession;
    /**
     * Created on the first connect and then reused; connect reconnects it whenever it is found
     * disconnected.
     */
    private jakarta.mail.Store mStore;

    public ImapStore(Account account) throws MessagingException {
        super(account);
        try {
            // A malformed store URI surfaces as IllegalArgumentException and is rewrapped, so the
            // constructor fails only with MessagingException.
            mSettings = decodeUri(account.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }
        mSession = JakartaMail.session(mSettings, "imap");
    }

    public static ServerSettings decodeUri(String uri) {
        // 993 and 143 are the well-known IMAP-over-TLS and plain IMAP ports, passed as the two
        // defaults.
        return Store.decodeUri(uri, "imap", "IMAP", 993, 143);
    }

    public static String createUri(ServerSettings server) {
        return Store.createUri("imap", server);
    }

    /**
     * Synchronized so that all folders share one Jakarta store and never race to create or connect
     * it. isConnected is checked on every call, so a dropped connection is re-established on the
     * next use.
     */
    synchronized jakarta.mail.Store connect() throws MessagingException {
        try {
            if (mStore == null) {
                mStore = mSession.getStore(JakartaMail.protocol(mSettings, "imap"));
            }
            if (!mStore.isConnected()) {
                mStore.connect(mSettings.host, mSettings.port, mSettings.username, mSettings.password);
            }
            return mStore;
        } catch (jakarta.mail.MessagingException e) {
            throw JakartaMail.wrap(e);
        }
    }

    Session getSession() {
        return mSession;
    }

    @Override
    public Folder getFolder(String name) {
        return getImapFolder(name);
    }

    public ImapFolder getImapFolder(String name) {
        return new ImapFolder(this, name);
    }

    /**
     * Every folder of the server that can hold messages.
     */
    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        List<ImapFolder> folders = new ArrayList<ImapFolder>();
        try {
            // The * pattern lists the whole hierarchy, not just the top level. The HOLDS_MESSAGES
            // bit test skips entries that can only contain subfolders.
            for (jakarta.mail.Folder folder : connect().getDefaultFolder().list("*")) {
                if ((folder.getType() & jakarta.mail.Folder.HOLDS_MESSAGES) != 0) {
                    folders.add(new ImapFolder(this, folder.getFullName()));
                }
            }
        } catch (jakarta.mail.MessagingException e) {
            throw JakartaMail.wrap(e);
        }
        return folders;
    }

    @Override
    public void checkSettings() throws MessagingException {
        // Connecting with the stored credentials is the whole check; a failure reaches the caller
        // as MessagingException.
        connect();
    }

    @Override
    public boolean isCopyCapable() {
        return true;
    }

    @Override
    public boolean isMoveCapable() {
        return true;
    }

    @Override
    public boolean isPushCapable() {
        try {
            // Connects just to ask for IDLE support, so the cast relies on the session producing
            // the Angus IMAPStore. Any failure, including a failed connection, reports no push
            // support instead of throwing.
            return ((org.eclipse.angus.mail.imap.IMAPStore) connect()).hasCapability("IDLE");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Pusher getPusher(PushReceiver receiver) {
        return new ImapPusher(this, receiver);
    }

    /**
     * A message of an IMAP folder; it keeps the Jakarta message it was listed from.
     */
    public static class ImapMessage extends MimeMessage {
        /**
         * Set when the message is listed or fetched. jakartaMessage reuses it only while it
         * belongs to the folder's current Jakarta folder.
         */
        jakarta.mail.Message mJakarta;

        ImapMessage(String uid, Folder folder) {
            this.mUid = uid;
            this.mFolder = folder;
        }
    }

    /**
     * An IMAP folder; the Jakarta folder is opened on demand and closed by close.
     */
    public static class ImapFolder extends Folder {
        private final ImapStore mImapStore;
        private final String mName;
        /**
         * Resolved lazily by folder() and kept for the life of this object. close closes it but
         * keeps the reference, so a later open reuses the same handle.
         */
        private IMAPFolder mFolder;
        /**
         * Null while closed; otherwise the mode of the last successful open.
         */
        private OpenMode mMode;
        /**
         * Maps server sequence number to UID in insertion order. The listing methods clear and
         * rebuild it, while fetch and IDLE callbacks only add to it. All access synchronizes on
         * the map itself.
         */
        private final Map<Long, String> mSeqUidMap = new LinkedHashMap<Long, String>();
        /**
         * Volatile so that a cancel from another thread is seen by the fetch and fetchPart loops;
         * each successful open clears it.
         */
        private volatile boolean mCanceled;

        ImapFolder(ImapStore store, String name) {
            super(store.getAccount());
            mImapStore = store;
            mName = name;
        }

        /**
         * Only obtains the folder handle without opening it, so exists, create, delete and appends
         * work on a closed mailbox.
         */
        private IMAPFolder folder() throws MessagingException {
            if (mFolder == null) {
                try {
                    mFolder = (IMAPFolder) mImapStore.connect().getFolder(mName);
                } catch (jakarta.mail.MessagingException e) {
                    throw JakartaMail.wrap(e);
                }
            }
            return mFolder;
        }

        /**
         * Opens read-write only when closed; a folder already open read-only is returned as it is.
         */
        private IMAPFolder openFolder() throws MessagingException {
            if (!isOpen()) {
                open(OpenMode.READ_WRITE);
            }
            return mFolder;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public synchronized void open(OpenMode mode) throws MessagingException {
            IMAPFolder folder = folder();
            try {
                // Reopening in the same mode does nothing. Switching modes closes first, because a
                // Jakarta folder cannot be opened again while it is open.
                if (folder.isOpen() && mMode == mode) {
                    return;
                }
                if (folder.isOpen()) {
                    // close(false) leaves messages marked deleted in place; they are removed only
                    // by expunge().
                    folder.close(false);
                }
                folder.open(mode == OpenMode.READ_WRITE ? jakarta.mail.Folder.READ_WRITE
                        : jakarta.mail.Folder.READ_ONLY);
                mMode = mode;
                // A fresh open clears an earlier cancel, so one canceled fetch does not abort
                // later ones.
                mCanceled = false;
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public synchronized void close() {
            try {
                // Errors are swallowed and mMode is reset regardless, so close can always be
                // called, even during teardown after a lost connection.
                if (mFolder != null && mFolder.isOpen()) {
                    mFolder.close(false);
                }
            } catch (Exception e) {
                // the connection is gone already
            }
            mMode = null;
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
        public boolean create(FolderType type) throws MessagingException {
            try {
                // Maps the app's folder type onto Jakarta's type constants; any type other than
                // HOLDS_FOLDERS creates a message folder.
                return folder().create(type == FolderType.HOLDS_FOLDERS
                        ? jakarta.mail.Folder.HOLDS_FOLDERS : jakarta.mail.Folder.HOLDS_MESSAGES);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public boolean exists() throws MessagingException {
            try {
                return folder().exists();
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public void delete(boolean recurse) throws MessagingException {
            try {
                // The folder is closed before deletion; close swallows its own errors, so they
                // cannot stop the delete.
                close();
                folder().delete(recurse);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public int getMessageCount() throws MessagingException {
            try {
                return folder().getMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            try {
                return folder().getUnreadMessageCount();
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public int getFlaggedMessageCount() throws MessagingException {
            try {
                // Searching needs an open folder, hence openFolder. Any server error returns -1
                // instead of throwing, unlike the other counts.
                return openFolder().search(new jakarta.mail.search.FlagTerm(
                        new jakarta.mail.Flags(jakarta.mail.Flags.Flag.FLAGGED), true)).length;
            } catch (jakarta.mail.MessagingException e) {
                return -1;
            }
        }

        /**
         * Builds the app-side message and records its sequence number against its UID. Example:
         * message number 7 with UID 1042 becomes an ImapMessage with uid "1042" and adds 7 →
         * "1042" to mSeqUidMap.
         */
        private ImapMessage wrapMessage(jakarta.mail.Message jm, long uid) {
            ImapMessage message = new ImapMessage(String.valueOf(uid), this);
            message.mJakarta = jm;
            synchronized (mSeqUidMap) {
                mSeqUidMap.put((long) jm.getMessageNumber(), message.getUid());
            }
            return message;
        }

        @Override
        public Message getMessage(String uid) throws MessagingException {
            long id;
            try {
                // A non-numeric uid cannot name a server message, so null is returned without a
                // server round trip.
                id = Long.parseLong(uid);
            } catch (NumberFormatException e) {
                return null;
            }
            try {
                jakarta.mail.Message jm = openFolder().getMessageByUID(id);
                // Both an unknown UID and an expunged message are reported as absent.
                return jm == null || jm.isExpunged() ? null : wrapMessage(jm, id);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Message[] getMessages(int start, int end, Date earliestDate,
                MessageRetrievalListener listener) throws MessagingException {
            // The range is 1-based and inclusive, like IMAP sequence numbers. For example, start
            // 0, or start 5 with end 3, is rejected.
            if (start < 1 || end < 1 || end < start) {
                throw new MessagingException(String.format("Invalid message set %d %d", start, end));
            }
            try {
                IMAPFolder folder = openFolder();
                synchronized (mSeqUidMap) {
                    // Clearing first makes the map describe exactly this listing.
                    mSeqUidMap.clear();
                }
                int count = folder.getMessageCount();
                // The end is clamped to the message count. Example with count 50: start 60 gives
                // an empty result, and start 40 with end 100 gives messages 40 to 50.
                if (start > count) {
                    return new Message[0];
                }
                jakarta.mail.Message[] jms = folder.getMessages(start, Math.min(end, count));
                if (earliestDate != null && jms.length > 0) {
                    // Keeps only the messages received on or after earliestDate, searching within
                    // the range already selected.
                    jms = folder.search(new ReceivedDateTerm(ComparisonTerm.GE, earliestDate), jms);
                }
                return wrapMessages(folder, jms, listener);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
                throws MessagingException {
            try {
                IMAPFolder folder = openFolder();
                synchronized (mSeqUidMap) {
                    mSeqUidMap.clear();
                }
                jakarta.mail.Message[] jms;
                // A null array means every message in the folder.
                if (uids == null) {
                    jms = folder.getMessages();
                } else {
                    List<Long> ids = new ArrayList<Long>();
                    for (String uid : uids) {
                        try {
                            ids.add(Long.parseLong(uid));
                        } catch (NumberFormatException e) {
                            // local-only uids are not on the server
                        }
                    }
                    // Unparseable uids were dropped, so this array can be shorter than uids. UIDs
                    // the server lacks come back as null entries, which wrapMessages removes.
                    long[] idArray = new long[ids.size()];
                    for (int i = 0; i < idArray.length; i++) {
                        idArray[i] = ids.get(i);
                    }
                    jms = folder.getMessagesByUID(idArray);
                }
                return wrapMessages(folder, jms, listener);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Message[] getMessages(int maxUid, MessageRetrievalListener listener)
                throws MessagingException {
            // UIDs start at 1, so a maximum below 1 cannot match anything.
            if (maxUid < 1) {
                return new Message[0];
            }
            try {
                IMAPFolder folder = openFolder();
                synchronized (mSeqUidMap) {
                    mSeqUidMap.clear();
                }
                // Asks for the inclusive UID range 1 to maxUid.
                return wrapMessages(folder, folder.getMessagesByUID(1, maxUid), listener);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        private Message[] wrapMessages(IMAPFolder folder, jakarta.mail.Message[] jms,
                MessageRetrievalListener listener) throws jakarta.mail.MessagingException {
            // Null entries (unknown UIDs) and expunged messages are dropped before fetching, so
            // the result can be shorter than the input.
            List<jakarta.mail.Message> present = new ArrayList<jakarta.mail.Message>();
            for (jakarta.mail.Message jm : jms) {
                if (jm != null && !jm.isExpunged()) {
                    present.add(jm);
                }
            }
            jakarta.mail.Message[] list = present.toArray(new jakarta.mail.Message[present.size()]);
            jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
            // Fetches all UIDs in one batch up front, so the getUID calls below are served from
            // what was fetched instead of one request per message.
            fp.add(UIDFolder.FetchProfileItem.UID);
            folder.fetch(list, fp);
            Message[] messages = new Message[list.length];
            for (int i = 0; i < list.length; i++) {
                if (listener != null) {
                    // messageStarted gets a null uid because the UID is read only in the next
                    // step.
                    listener.messageStarted(null, i, list.length);
                }
                messages[i] = wrapMessage(list[i], folder.getUID(list[i]));
                if (listener != null) {
                    listener.messageFinished(messages[i], i, list.length);
                }
            }
            return messages;
        }

        @Override
        public Map<Long, String> getMessageSeqUidMap() {
            // Returns a copy, so callers can iterate it while listings and callbacks keep changing
            // the original.
            synchronized (mSeqUidMap) {
                return new LinkedHashMap<Long, String>(mSeqUidMap);
            }
        }

        /**
         * Reuses the cached Jakarta message only if its folder is the same Jakarta folder instance
         * as mFolder. Otherwise it looks the message up again by UID, opening the folder if
         * needed.
         */
        private jakarta.mail.Message jakartaMessage(Message message) throws MessagingException {
            if (message instanceof ImapMessage && ((ImapMessage) message).mJakarta != null
                    && ((ImapMessage) message).mJakarta.getFolder() == mFolder) {
                return ((ImapMessage) message).mJakarta;
            }
            try {
                jakarta.mail.Message jm = openFolder().getMessageByUID(Long.parseLong(message.getUid()));
                if (jm == null) {
                    throw new MessagingException("Message " + message.getUid() + " is not in " + mName);
                }
                return jm;
            } catch (NumberFormatException e) {
                throw new MessagingException("Message " + message.getUid() + " is not on the server");
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        private jakarta.mail.Message[] jakartaMessages(Message[] messages) throws MessagingException {
            // Order is preserved, so index i in both arrays names the same message. A single
            // missing message fails the whole batch.
            jakarta.mail.Message[] jms = new jakarta.mail.Message[messages.length];
            for (int i = 0; i < messages.length; i++) {
                jms[i] = jakartaMessage(messages[i]);
            }
            return jms;
        }

        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            // Returns before the folder is opened when there is nothing to fetch.
            if (messages == null || messages.length == 0) {
                return;
            }
            try {
                IMAPFolder folder = openFolder();
                jakarta.mail.Message[] jms = jakartaMessages(messages);
                jakarta.mail.FetchProfile jfp = new jakarta.mail.FetchProfile();
                // UID is always requested. ENVELOPE adds all headers and the size, and STRUCTURE
                // or BODY_SANE adds the body structure.
                jfp.add(UIDFolder.FetchProfileItem.UID);
                if (fp.contains(FetchProfile.Item.FLAGS)) {
                    jfp.add(jakarta.mail.FetchProfile.Item.FLAGS);
                }
                if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                    jfp.add(jakarta.mail.FetchProfile.Item.ENVELOPE);
                    jfp.add(IMAPFolder.FetchProfileItem.HEADERS);
                    jfp.add(IMAPFolder.FetchProfileItem.SIZE);
                }
                if (fp.contains(FetchProfile.Item.STRUCTURE) || fp.contains(FetchProfile.Item.BODY_SANE)) {
                    jfp.add(jakarta.mail.FetchProfile.Item.CONTENT_INFO);
                }
                // One batched fetch fills the Jakarta messages before the loop reads them one by
                // one.
                folder.fetch(jms, jfp);
                for (int i = 0; i < messages.length; i++) {
                    // Checked between messages, so a cancel takes effect at the next message, not
                    // in the middle of one.
                    if (mCanceled) {
                        throw new MessagingException("Fetch canceled");
                    }
                    Message message = messages[i];
                    jakarta.mail.Message jm = jms[i];
                    if (listener != null) {
                        listener.messageStarted(message.getUid(), i, messages.length);
                    }
                    synchronized (mSeqUidMap) {
                        // Unlike the listing methods, fetch adds to the map without clearing it.
                        mSeqUidMap.put((long) jm.getMessageNumber(), message.getUid());
                    }
                    if (message instanceof ImapMessage) {
                        ((ImapMessage) message).mJakarta = jm;
                    }
                    // Every message passed in must be a MimeMessage, or this cast fails.
                    MimeMessage mime = (MimeMessage) message;
                    // BODY downloads the whole message and makes the other body items redundant.
                    // Otherwise ENVELOPE, STRUCTURE and BODY_SANE are applied in that order.
                    if (fp.contains(FetchProfile.Item.BODY)) {
                        JakartaMail.readInto(jm, mime);
                        mime.setSize(jm.getSize());
                    } else {
                        if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                            // Headers are copied only when the message has none yet, so headers
                            // the message already holds are not added a second time.
                            if (mime.getHeaderNames().isEmpty()) {
                                JakartaMail.copyHeaders(jm, mime);
                            }
                            mime.setSize(jm.getSize());
                        }
                        if (fp.contains(FetchProfile.Item.STRUCTURE) || fp.contains(FetchProfile.Item.BODY_SANE)) {
                            buildStructure(jm, mime, null);
                        }
                        if (fp.contains(FetchProfile.Item.BODY_SANE)) {
                            // If buildStructure left no body (for example a single-part message),
                            // the whole message is read. Otherwise only the parts returned by
                            // MimeUtility.collectTextParts are downloaded, and the other parts
                            // keep structure only.
                            if (mime.getBody() == null) {
                                JakartaMail.readInto(jm, mime);
                            } else {
                                for (Part part : MimeUtility.collectTextParts(mime)) {
                                    fetchPart(message, part, null);
                                }
                            }
                        }
                    }
                    // The server's received date becomes the internal date whenever the server
                    // provides one.
                    if (jm.getReceivedDate() != null) {
                        mime.setInternalDate(jm.getReceivedDate());
                    }
                    if (fp.contains(FetchProfile.Item.FLAGS)) {
                        // Flags come from the batched fetch above, so this does not send a
                        // separate request per message.
                        JakartaMail.setFlags(jm, message);
                    }
                    if (listener != null) {
                        listener.messageFinished(message, i, messages.length);
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            } catch (IOException e) {
                // IO errors from reading message content are rethrown as MessagingException with
                // the cause attached.
                throw new MessagingException("Unable to fetch messages", e);
            }
        }

        /**
         * Rebuilds the multipart tree of the message without content. Each part carries its IMAP
         * section number as store data, and attachments their size in the disposition.
         */
        private void buildStructure(jakarta.mail.Part jp, Part target, String section)
                throws jakarta.mail.MessagingException, IOException {
            // Returns at once for leaf parts; recursion continues only through nested multiparts.
            if (!jp.isMimeType("multipart/*")) {
                return;
            }
            Object content = jp.getContent();
            // Content that is not a Jakarta Multipart object is left without a child tree.
            if (!(content instanceof jakarta.mail.Multipart)) {
                return;
            }
            jakarta.mail.Multipart jmp = (jakarta.mail.Multipart) content;
            ContentType ct = new ContentType(jmp.getContentType());
            String boundary = ct.getParameter("boundary");
            // Keeps the server's boundary when one is present, so the rebuilt tree uses the same
            // delimiter.
            MimeMultipart multipart = boundary == null ? new MimeMultipart()
                    : new MimeMultipart(boundary, ct.getSubType());
            multipart.setSubType(ct.getSubType());
            for (int i = 0; i < jmp.getCount(); i++) {
                jakarta.mail.BodyPart jbp = jmp.getBodyPart(i);
                // Section numbers follow IMAP part numbering. The first child of the top level is
                // "1", and the second child of part 2 is "2.2".
                String childSection = section == null ? String.valueOf(i + 1) : section + "." + (i + 1);
                MimeBodyPart bodyPart = new MimeBodyPart();
                bodyPart.addHeader(MimeHeader.HEADER_CONTENT_TYPE, jbp.getContentType());
                if (jbp instanceof MimePart && ((MimePart) jbp).getEncoding() != null) {
                    bodyPart.addHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, ((MimePart) jbp).getEncoding());
                }
                String disposition = jbp.getDisposition();
                String fileName = jbp.getFileName();
                if (disposition != null || fileName != null) {
                    // A part with a filename but no disposition is treated as an attachment.
                    // Example: file a.pdf of 2048 bytes with no disposition gives attachment;\r\n
                    // filename="a.pdf";\r\n size=2048. getSize can return -1 when the size is
                    // unknown, and that value is written unchanged.
                    StringBuilder sb = new StringBuilder(disposition == null ? "attachment" : disposition);
                    if (fileName != null) {
                        sb.append(";\r\n filename=\"").append(fileName).append('"');
                    }
                    sb.append(";\r\n size=").append(jbp.getSize());
                    bodyPart.addHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, sb.toString());
                }
                if (jbp instanceof MimePart && ((MimePart) jbp).getContentID() != null) {
                    bodyPart.addHeader(MimeHeader.HEADER_CONTENT_ID, ((MimePart) jbp).getContentID());
                }
                // This section number is what fetchPart later follows to find the part on the
                // server.
                bodyPart.addHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, childSection);
                bodyPart.setSize(jbp.getSize());
                multipart.addBodyPart(bodyPart);
                buildStructure(jbp, bodyPart, childSection);
            }
            // For a top-level message, the original Content-Type is read before setBody and
            // written back after it, so the message keeps the server's header value.
            if (target instanceof MimeBodyPart) {
                target.setBody(multipart);
            } else {
                String contentType = ((MimeMessage) target).getContentType();
                target.setBody(multipart);
                target.setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType);
            }
        }

        /**
         * Loads the content of one part, found by its section number. A MessageDownloadListener
         * hears the bytes read so far.
         */
        @Override
        public void fetchPart(Message message, Part part, MessageRetrievalListener listener)
                throws MessagingException {
            String[] storeData = part.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
            // Parts with no section data are skipped without error.
            if (storeData == null) {
                return;
            }
            try {
                jakarta.mail.Part jp = jakartaMessage(message);
                // Walks the section path from the message. For example, "2.1" takes body part
                // index 1 and then index 0. If a step reaches a non-multipart part, the walk stops
                // there and that part is downloaded.
                for (String index : storeData[0].split("\\.")) {
                    Object content = jp.isMimeType("multipart/*") ? jp.getContent() : null;
                    if (!(content instanceof jakarta.mail.Multipart)) {
                        break;
                    }
                    jp = ((jakarta.mail.Multipart) content).getBodyPart(Integer.parseInt(index) - 1);
                }
                String[] encoding = part.getHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING);
                // The part's declared transfer encoding, if it has one, is handed to the body
                // along with the bytes.
                BinaryTempFileBody body = new BinaryTempFileBody(encoding == null ? null : encoding[0]);
                InputStream in = jp.getInputStream();
                OutputStream out = body.getOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Cancel is checked after each read of up to 8192 bytes, and the finally
                        // block still closes both streams.
                        if (mCanceled) {
                            throw new MessagingException("Download canceled");
                        }
                        out.write(buffer, 0, n);
                        total += n;
                        if (listener instanceof MessageDownloadListener) {
                            ((MessageDownloadListener) listener).progress(total);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The new body is attached only after the whole stream has been copied.
                part.setBody(body);
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            } catch (IOException e) {
                throw new MessagingException("Unable to fetch part", e);
            }
        }

        /**
         * Uploads the messages. When the server reports the new uids (UIDPLUS) the messages take
         * them and the old-to-new map is returned, else null.
         */
        @Override
        public Map<String, String> appendMessages(Message[] messages) throws MessagingException {
            try {
                Session session = mImapStore.getSession();
                jakarta.mail.Message[] jms = new jakarta.mail.Message[messages.length];
                for (int i = 0; i < messages.length; i++) {
                    // Each message is converted and given its local flags before upload, so the
                    // server stores them with the message.
                    jms[i] = JakartaMail.toJakarta(session, messages[i]);
                    jms[i].setFlags(JakartaMail.toFlags(messages[i]), true);
                }
                // Appends through folder(), so the destination need not be open.
                AppendUID[] uids = folder().appendUIDMessages(jms);
                Map<String, String> uidMap = new HashMap<String, String>();
                for (int i = 0; i < messages.length; i++) {
                    // Without UIDPLUS the server reports no UIDs, and the method returns null
                    // instead of a map.
                    if (uids == null || uids[i] == null) {
                        return null;
                    }
                    String newUid = String.valueOf(uids[i].uid);
                    uidMap.put(messages[i].getUid(), newUid);
                    // Each message takes its server UID, and the map records old uid → new uid for
                    // the caller to update references.
                    messages[i].setUid(newUid);
                }
                return uidMap;
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Map<String, String> copyMessages(Message[] messages, Folder folder) throws MessagingException {
            // Only IMAP folders of this store are accepted as destinations.
            if (!(folder instanceof ImapFolder)) {
                throw new MessagingException("ImapFolder.copyMessages passed non-remote folder");
            }
            try {
                ImapFolder destination = (ImapFolder) folder;
                // A missing destination is created on demand as a message folder.
                if (!destination.exists()) {
                    destination.create(FolderType.HOLDS_MESSAGES);
                }
                // The source folder is opened, while the destination handle is passed unopened.
                // Without UIDPLUS uids is null and the map stays empty. Messages for which the
                // server reports no UID are left out.
                AppendUID[] uids = openFolder().copyUIDMessages(jakartaMessages(messages), destination.folder());
                Map<String, String> uidMap = new HashMap<String, String>();
                for (int i = 0; uids != null && i < messages.length; i++) {
                    if (uids[i] != null) {
                        uidMap.put(messages[i].getUid(), String.valueOf(uids[i].uid));
                    }
                }
                return uidMap;
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            try {
                // Server flags change first; the local messages are updated only if the server
                // call succeeded.
                openFolder().setFlags(jakartaMessages(messages), JakartaMail.toFlags(flags), value);
                for (Message message : messages) {
                    message.setFlags(flags, value);
                }
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public void expunge() throws MessagingException {
            try {
                // Permanently removes the messages marked deleted in this folder, opening it
                // read-write if it is closed.
                openFolder().expunge();
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
        }

        @Override
        public Map<String, String> getMessageUidByMessageid(int limit, Date earliestDate,
                List<String> messageIds) throws MessagingException {
            Map<String, String> result = new HashMap<String, String>();
            try {
                IMAPFolder folder = openFolder();
                // With a positive limit, only the newest limit messages are scanned. Example:
                // count 500 and limit 100 give sequence 401 to 500, and a limit larger than the
                // count starts at 1.
                if (limit > 0) {
                    int count = folder.getMessageCount();
                    if (count == 0) {
                        return result;
                    }
                    jakarta.mail.Message[] jms = folder.getMessages(Math.max(1, count - limit + 1), count);
                    jakarta.mail.FetchProfile fp = new jakarta.mail.FetchProfile();
                    fp.add(UIDFolder.FetchProfileItem.UID);
                    fp.add(jakarta.mail.FetchProfile.Item.ENVELOPE);
                    folder.fetch(jms, fp);
                    for (jakarta.mail.Message jm : jms) {
                        String id = ((jakarta.mail.internet.MimeMessage) jm).getMessageID();
                        // Each Message-ID is checked against the list. If several messages share
                        // an ID, the one with the highest sequence number overwrites the others.
                        if (id != null && messageIds.contains(id)) {
                            result.put(id, String.valueOf(folder.getUID(jm)));
                        }
                    }
                } else {
                    // With no limit, one server search is made per Message-ID. When several
                    // messages match, the last result, which has the highest sequence number, is
                    // used.
                    for (String id : messageIds) {
                        if (id == null) {
                            continue;
                        }
                        jakarta.mail.Message[] found = folder.search(new MessageIDTerm(id));
                        if (found.length > 0) {
                            result.put(id, String.valueOf(folder.getUID(found[found.length - 1])));
                        }
                    }
                }
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            }
            return result;
        }

        @Override
        public boolean isFlagSupported(Flag flag) {
            // Any flag not listed here returns false.
            return flag == Flag.SEEN || flag == Flag.ANSWERED || flag == Flag.FLAGGED
                    || flag == Flag.DELETED || flag == Flag.DRAFT || flag == Flag.FORWARD;
        }

        @Override
        public void cancel() {
            // Only sets the flag. Running loops see it at their next check, and the next open
            // clears it.
            mCanceled = true;
        }

        /**
         * Waits for new messages with IDLE until the connection ends or stop is called.
         */
        void idle(final PushReceiver receiver) throws MessagingException {
            // Blocks the calling thread, reissuing IDLE for as long as the folder stays open.
            IMAPFolder folder = openFolder();
            MessageCountAdapter listener = new MessageCountAdapter() {
                @Override
                public void messagesAdded(MessageCountEvent event) {
                    try {
                        List<Message> messages = new ArrayList<Message>();
                        // wrapMessages drops expunged arrivals, fetches their UIDs and records
                        // them in the sequence map before the receiver is told. Any error goes to
                        // pushError and does not escape into Jakarta's event dispatch.
                        for (Message message : wrapMessages(mFolder, event.getMessages(), null)) {
                            messages.add(message);
                        }
                        receiver.messagesArrived(ImapFolder.this, messages);
                    } catch (Exception e) {
                        receiver.pushError(e.getMessage(), e);
                    }
                }
            };
            // The listener is registered before the first IDLE, so messages arriving as soon as
            // idling starts are reported.
            folder.addMessageCountListener(listener);
            try {
                // folder.idle returns after server activity, and the loop stops once the folder is
                // closed. A close during IDLE surfaces as FolderClosedException, which ends the
                // method quietly.
                while (isOpen()) {
                    folder.idle();
                }
            } catch (FolderClosedException e) {
                // stop closed the folder
            } catch (jakarta.mail.MessagingException e) {
                throw JakartaMail.wrap(e);
            } finally {
                // Removed on every exit, so the next idle call on this folder does not deliver
                // each new message twice.
                folder.removeMessageCountListener(listener);
            }
        }
    }

    /**
     * Keeps one IDLE connection per pushed folder, reconnecting after a minute when it drops.
     */
    static class ImapPusher implements Pusher {
        private final ImapStore mStore;
        private final PushReceiver mReceiver;
        /**
         * Folders started since the last stop. Access synchronizes on the list because stop runs
         * on a different thread from start's workers.
         */
        private final List<ImapFolder> mFolders = new ArrayList<ImapFolder>();
        /**
         * Volatile so the worker threads see a stop at their next check.
         */
        private volatile boolean mStopped;

        ImapPusher(ImapStore store, PushReceiver receiver) {
            mStore = store;
            mReceiver = receiver;
        }

        @Override
        public void start(List<String> folderNames) {
            mStopped = false;
            for (String name : folderNames) {
                // Each name gets its own ImapFolder object, which its worker thread opens and
                // closes on its own.
                final ImapFolder folder = mStore.getImapFolder(name);
                synchronized (mFolders) {
                    mFolders.add(folder);
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each round idles until the connection drops or stop is called, then
                        // closes the folder, asks the receiver to sync it, and waits a minute
                        // before idling again. Errors after stop are not reported, because stop
                        // causes them.
                        while (!mStopped) {
                            try {
                                folder.idle(mReceiver);
                            } catch (Exception e) {
                                if (!mStopped) {
                                    mReceiver.pushError(e.getMessage(), e);
                                }
                            } finally {
                                // Closing here guarantees that the next idle starts from a freshly
                                // opened folder.
                                folder.close();
                            }
                            if (!mStopped) {
                                mReceiver.syncFolder(folder);
                                try {
                                    // Waits 60000 ms, one minute, before reconnecting;
                                    // interrupting the thread ends it.
                                    Thread.sleep(60000);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    }
                }, "ImapPusher:" + name);
                // Daemon threads do not keep the process alive once other threads finish.
                thread.setDaemon(true);
                thread.start();
            }
        }

        @Override
        public void stop() {
            // Set before the folders are closed, so the workers treat the resulting exceptions as
            // a stop, not an error.
            mStopped = true;
            synchronized (mFolders) {
                for (ImapFolder folder : mFolders) {
                    // Closing each folder makes its blocked IDLE return, which lets its worker
                    // thread leave the loop.
                    folder.close();
                }
                mFolders.clear();
            }
        }
    }
}
