/*
 * Keeps an account's mail on the device in a SQLite database opened through LockableDatabase, with
 * tables for folders, messages, headers and attachments. Most database work goes through execute,
 * which runs a DbCallback and turns a WrappedException back into MessagingException, so callbacks
 * wrap the checked exceptions they must throw. LocalFolder reads and writes its folder row and
 * stores a message by splitting it into an envelope row, header rows, text and HTML columns, and
 * attachment rows whose content goes to files. LocalMessage reads a row back, rebuilds its MIME
 * body on fetch, and writes flag, move and upload changes that are later compared with the
 * remembered server state.
 */
package com.pelvara.oa.mail.mail.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.AccountStats;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.controller.MessageRetrievalListener;
import com.pelvara.oa.mail.helper.HtmlConverter;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailContent;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.internet.MimeBodyPart;
import com.pelvara.oa.mail.mail.internet.MimeHeader;
import com.pelvara.oa.mail.mail.internet.MimeMessage;
import com.pelvara.oa.mail.mail.internet.MimeMultipart;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.mail.internet.TextBody;
import com.pelvara.oa.mail.utils.QuotationDeal;
import com.pelvara.oa.mail.utils.Util;

import org.apache.james.mime4j.codec.Base64OutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The messages of one account kept on the device, in a SQLite database. Besides the content
 * it records per message what still has to reach the server: changed flags (flags against
 * remote_flags), a move (folder_id against folder_id_remote), an upload (append_new), a uid to
 * look up after an upload (sync_new_uid) and a deletion; status_change marks a message with any
 * of these pending.
 */
public class LocalStore extends Store {
    /**
     * Shared zero-length arrays, passed to toArray and as empty query arguments.
     */
    static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final Message[] EMPTY_MESSAGE_ARRAY = new Message[0];
    /**
     * Schema version handed to LockableDatabase; doDbUpgrade drops and recreates all four tables,
     * so any run of it discards the stored mail.
     */
    private static final int DB_VERSION = 1;
    /**
     * Previews are cut to this many characters after whitespace is collapsed.
     */
    private static final int MAX_PREVIEW_LENGTH = 512;
    /**
     * The flags compared with remote_flags for sync; a change to one of these, or to DELETED, sets
     * status_change on the message.
     */
    private static final Flag[] SYNCED_FLAGS = new Flag[] {Flag.SEEN, Flag.FLAGGED, Flag.ANSWERED};

    /**
     * The message columns every query reads; the order is fixed (3 is uid, 13 folder_id) and the
     * list ends with a space so "FROM" can follow directly.
     */
    static final String GET_MESSAGES_COLS =
            "subject, sender_list, date, uid, flags, id, to_list, cc_list, bcc_list, reply_to_list, "
                    + "attachment_count, internal_date, message_id, folder_id, preview, mime_type, "
                    + "folder_id_remote, remote_flags, status_change, append_new, sync_new_uid, "
                    + "deleted, preview_expand, quote ";

    /**
     * LocalFolder.open(Cursor) reads these by position, 0 id and 1 name up to 14 newest_uid, so
     * the order must not change; like GET_MESSAGES_COLS it ends with a space before FROM.
     */
    private static final String GET_FOLDER_COLS =
            "id, name, unread_count, visible_limit, last_updated, status, flagged_count, integrate, "
                    + "top_group, poll_class, push_class, display_class, range_min_uid, "
                    + "range_max_uid, newest_uid ";

    final Account mAccount;
    final Context mContext;
    final LockableDatabase database;

    public LocalStore(Account account, Context context) {
        super(account);
        mAccount = account;
        mContext = context;
        // One database file per account, named after the account's uuid plus ".db".
        database = new LockableDatabase(context, account.getUuid() + ".db", new StoreSchemaDefinition());
    }

    private static class StoreSchemaDefinition implements LockableDatabase.SchemaDefinition {
        @Override
        public int getVersion() {
            return DB_VERSION;
        }

        @Override
        public void doDbUpgrade(SQLiteDatabase db, int oldVersion) {
            // oldVersion is not consulted: every table is dropped and created again empty.
            db.execSQL("DROP TABLE IF EXISTS folders");
            db.execSQL("CREATE TABLE folders (id INTEGER PRIMARY KEY, name TEXT, "
                    + "last_updated INTEGER, unread_count INTEGER DEFAULT 0, visible_limit INTEGER, "
                    + "status TEXT, flagged_count INTEGER DEFAULT 0, integrate INTEGER, "
                    + "top_group INTEGER, poll_class TEXT, push_class TEXT, display_class TEXT, "
                    + "remote_exit INTEGER, range_min_uid INTEGER DEFAULT 0, "
                    + "range_max_uid INTEGER DEFAULT 0, newest_uid INTEGER)");
            db.execSQL("CREATE INDEX IF NOT EXISTS folder_name ON folders (name)");
            db.execSQL("DROP TABLE IF EXISTS messages");
            db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0, "
                    + "folder_id INTEGER, uid TEXT, subject TEXT, date INTEGER, flags TEXT, "
                    + "sender_list TEXT, to_list TEXT, cc_list TEXT, bcc_list TEXT, "
                    + "reply_to_list TEXT, html_content TEXT, text_content TEXT, "
                    + "attachment_count INTEGER, internal_date INTEGER, message_id TEXT, "
                    + "preview TEXT, mime_type TEXT, folder_id_remote INTEGER, remote_flags TEXT, "
                    + "status_change INTEGER DEFAULT 0, append_new INTEGER DEFAULT 0, "
                    + "sync_new_uid INTEGER DEFAULT 0, preview_expand TEXT, quote TEXT)");
            // msg_uid serves uid lookups within a folder, msg_folder_id the per-folder listings
            // and counts.
            db.execSQL("CREATE INDEX IF NOT EXISTS msg_uid ON messages (uid, folder_id)");
            db.execSQL("CREATE INDEX IF NOT EXISTS msg_folder_id ON messages (folder_id)");
            db.execSQL("DROP TABLE IF EXISTS headers");
            db.execSQL("CREATE TABLE headers (id INTEGER PRIMARY KEY, message_id INTEGER, "
                    + "name TEXT, value TEXT)");
            db.execSQL("CREATE INDEX IF NOT EXISTS header_message_id ON headers (message_id)");
            db.execSQL("DROP TABLE IF EXISTS attachments");
            db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY, message_id INTEGER, "
                    + "store_data TEXT, content_uri TEXT, size INTEGER, name TEXT, mime_type TEXT, "
                    + "content_id TEXT, content_disposition TEXT, date INTEGER, sender_list TEXT, "
                    + "preview TEXT, subject TEXT)");
        }
    }

    /**
     * Runs a callback that may throw MessagingException wrapped in WrappedException.
     */
    private <T> T execute(boolean transactional, LockableDatabase.DbCallback<T> callback)
            throws MessagingException {
        try {
            return database.execute(transactional, callback);
        } catch (LockableDatabase.WrappedException e) {
            // A MessagingException cause is rethrown as it was, keeping its subclass; any other
            // cause, such as an IOException from writing attachment files, becomes a new
            // MessagingException with the same message.
            if (e.getCause() instanceof MessagingException) {
                throw (MessagingException) e.getCause();
            }
            throw new MessagingException(e.getCause().getMessage(), e.getCause());
        }
    }

    @Override
    public LocalFolder getFolder(String name) {
        // Only builds the object; the row is read, or created, when the folder is opened.
        return new LocalFolder(this, name);
    }

    @Override
    public List<LocalFolder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        // Lists every stored folder sorted by name; forceListAll has no effect here.
        return execute(false, new LockableDatabase.DbCallback<List<LocalFolder>>() {
            @Override
            public List<LocalFolder> doDbWork(SQLiteDatabase db) {
                List<LocalFolder> folders = new ArrayList<LocalFolder>();
                Cursor cursor = db.rawQuery("SELECT " + GET_FOLDER_COLS + "FROM folders ORDER BY name ASC", null);
                try {
                    while (cursor.moveToNext()) {
                        // Each folder is filled straight from this row through open(Cursor), so no
                        // second query per folder is run.
                        LocalFolder folder = new LocalFolder(LocalStore.this, cursor.getString(1));
                        folder.open(cursor);
                        folders.add(folder);
                    }
                } finally {
                    cursor.close();
                }
                return folders;
            }
        });
    }

    @Override
    public void checkSettings() {
    }

    @Override
    public boolean isMoveCapable() {
        return true;
    }

    @Override
    public boolean isCopyCapable() {
        return true;
    }

    /**
     * Deletes the database of the account.
     */
    public void delete() {
        database.delete();
    }

    /**
     * Creates the folders that the store does not hold yet.
     */
    public void createFolders(final List<LocalFolder> foldersToCreate, final int visibleLimit)
            throws MessagingException {
        // Stored names are collected first; names.add returning false also drops a repeat within
        // foldersToCreate. Example: stored {Inbox} and asked for {Inbox, Sent, Sent} creates a
        // single Sent.
        List<LocalFolder> missing = new ArrayList<LocalFolder>();
        Set<String> names = new HashSet<String>();
        for (LocalFolder folder : getPersonalNamespaces(false)) {
            names.add(folder.getName());
        }
        for (LocalFolder folder : foldersToCreate) {
            if (names.add(folder.getName())) {
                missing.add(folder);
            }
        }
        // All missing folders are created in one transaction.
        execute(true, new CreateFoldersCallback(this, missing, visibleLimit));
    }

    public void resetVisibleLimits(final int visibleLimit) throws MessagingException {
        final ContentValues cv = new ContentValues();
        // The update below has no where clause, so the limit applies to every folder row.
        cv.put("visible_limit", Integer.toString(visibleLimit));
        execute(false, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase db) {
                db.update("folders", cv, null, null);
                return null;
            }
        });
    }

    /**
     * Fills in the unread and flagged totals of the folders the account displays.
     */
    public void getMessageCounts(AccountStats stats) throws MessagingException {
        execute(false, new AccountStatsCallback(this, mAccount.getFolderDisplayMode(), stats));
    }

    public int getFolderCount() throws MessagingException {
        return execute(false, new FolderCountCallback(this));
    }

    public int getMessageCount() throws MessagingException {
        return execute(false, new MessageCountCallback(this));
    }

    /**
     * The number of stored attachments, or null when there is none.
     */
    public Integer getAttachmentCount() throws MessagingException {
        return execute(false, new CountAttachmentsCallback(this));
    }

    /**
     * Rebuilds the database file, reclaiming the space of deleted rows.
     */
    public void compact() throws MessagingException {
        execute(false, new VacuumCallback(this));
    }

    public long getFolderIdByName(String name) throws MessagingException {
        return execute(false, new FolderIdByNameCallback(this, name));
    }

    public LocalMessage getMessageById(long id) throws MessagingException {
        return execute(false, new GetMessageByIdCallback(this, id));
    }

    /**
     * A message with this uid in the remote folder that still has a local change pending, or
     * null.
     */
    public LocalMessage getMessageByUidAndRemoteFolderId(String uid, long remoteFolderId)
            throws MessagingException {
        return execute(false, new GetMessageByUidCallback(this, uid, remoteFolderId));
    }

    /**
     * Records that a message could not be deleted on the server; the row keeps it from being
     * downloaded again.
     */
    public void insertMarkedRemoteDeleteMessage(String uid, long folderId) throws MessagingException {
        execute(false, new InsertDeletedMessageCallback(this, uid, folderId));
    }

    public void deleteMessageById(final long id) throws MessagingException {
        execute(true, new LockableDatabase.DbCallback<Void>() {
            @Override
            public Void doDbWork(SQLiteDatabase db) {
                // One transaction removes the attachment rows, header rows and the message row
                // together; the two deletes here touch rows only.
                db.delete("attachments", "message_id = ?", new String[] {Long.toString(id)});
                db.delete("headers", "message_id = ?", new String[] {Long.toString(id)});
                return new DeleteMessageCallback(LocalStore.this, id).doDbWork(db);
            }
        });
    }

    public Long getMessageDateById(long id) throws MessagingException {
        return execute(false, new MessageDateByIdCallback(this, id));
    }

    public long getMessageIdByUid(String uid) throws MessagingException {
        return execute(false, new MessageIdByUidCallback(this, uid));
    }

    public String getMessageIdStringByUid(String uid) throws MessagingException {
        return execute(false, new MessageIdStringByUidCallback(this, uid));
    }

    public String getMessageUidById(long id) throws MessagingException {
        return execute(false, new MessageUidByIdCallback(this, id));
    }

    public int getAttachmentIdByUri(String uri) throws MessagingException {
        return execute(false, new AttachmentIdByUriCallback(this, uri));
    }

    public String getAttachmentUriById(long id) throws MessagingException {
        return execute(false, new AttachmentUriByIdCallback(this, id));
    }

    /**
     * Every attachment row (id, name, size, mime_type, message_id, date, sender_list, preview,
     * subject, content_id); the caller closes the cursor.
     */
    public Cursor getAttachmentCursor() throws UnavailableStorageException {
        // Calls database.execute directly, bypassing the exception conversion of execute.
        return database.execute(false, new QueryAttachmentsCallback(this));
    }

    /**
     * Reads message rows; with a folder the messages belong to it, else to the folder of each
     * row.
     */
    List<LocalMessage> loadMessages(final String where, final String[] args, final LocalFolder folder,
            final MessageRetrievalListener listener) throws MessagingException {
        return execute(false, new LockableDatabase.DbCallback<List<LocalMessage>>() {
            @Override
            public List<LocalMessage> doDbWork(SQLiteDatabase db) {
                List<LocalMessage> messages = new ArrayList<LocalMessage>();
                // where is pasted into the SQL as is and args fill its ? marks in order, so the
                // counts must match; rows come newest first by date.
                Cursor cursor = db.rawQuery("SELECT " + GET_MESSAGES_COLS + "FROM messages WHERE "
                        + where + " ORDER BY date DESC", args);
                try {
                    int total = cursor.getCount();
                    int i = 0;
                    while (cursor.moveToNext()) {
                        // With folder null, populateFromGetMessageCursor opens each row's folder
                        // by id, one extra query per message.
                        LocalMessage message = new LocalMessage(LocalStore.this, null, folder);
                        message.populateFromGetMessageCursor(cursor);
                        messages.add(message);
                        // The listener gets each message with its index and the row count;
                        // messagesFinished follows once all rows are read.
                        if (listener != null) {
                            listener.messageFinished(message, i++, total);
                        }
                    }
                    if (listener != null) {
                        listener.messagesFinished(total);
                    }
                } catch (MessagingException e) {
                    // populateFromGetMessageCursor can throw while opening a folder; wrapping lets
                    // it leave doDbWork, and execute unwraps it.
                    throw new LockableDatabase.WrappedException(e);
                } finally {
                    cursor.close();
                }
                return messages;
            }
        });
    }

    /**
     * The messages with these uids in any folder, deleted ones included.
     */
    public Message[] getMessagesByUids(String[] uids) throws MessagingException {
        List<LocalMessage> messages = new ArrayList<LocalMessage>();
        // One query per uid; a uid present in several folders yields several messages, and an
        // unknown uid adds none.
        for (String uid : uids) {
            messages.addAll(loadMessages("uid = ?", new String[] {uid}, null, null));
        }
        return messages.toArray(EMPTY_MESSAGE_ARRAY);
    }

    /**
     * The uids of messages with a change not yet sent to the server.
     */
    public List<String> getUnsyncMessageUids() throws UnavailableStorageException {
        return database.execute(false, new LockableDatabase.DbCallback<List<String>>() {
            @Override
            public List<String> doDbWork(SQLiteDatabase db) {
                List<String> uids = new ArrayList<String>();
                // Only messages with a uid whose folder row still exists are listed; status_change
                // = 1 is the pending mark set by setFlag, moveTo and setAppendNew.
                Cursor cursor = db.rawQuery("SELECT uid FROM messages WHERE status_change = 1 "
                        + "AND uid IS NOT NULL AND folder_id IN (SELECT id FROM folders)", null);
                try {
                    while (cursor.moveToNext()) {
                        uids.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                return uids;
            }
        });
    }

    public List<LocalMessage> getSentFailedMessages() throws MessagingException {
        List<LocalMessage> failed = new ArrayList<LocalMessage>();
        // The LIKE matches the flag name anywhere in the comma-joined flags text, so isSet below
        // confirms the flag on each parsed message.
        for (LocalMessage message : loadMessages("deleted = 0 AND flags LIKE ?",
                new String[] {"%" + Flag.X_SEND_FAILED.name() + "%"}, null, null)) {
            if (message.isSet(Flag.X_SEND_FAILED)) {
                failed.add(message);
            }
        }
        return failed;
    }

    /**
     * The flagged messages of all folders, handed to the listener one by one.
     */
    public void getStarredMessages(MessageRetrievalListener listener) throws MessagingException {
        List<LocalMessage> starred = new ArrayList<LocalMessage>();
        for (LocalMessage message : loadMessages("deleted = 0 AND flags LIKE ?",
                new String[] {"%" + Flag.FLAGGED.name() + "%"}, null, null)) {
            if (message.isSet(Flag.FLAGGED)) {
                starred.add(message);
            }
        }
        // Messages go to the listener only after the whole query is done, so each call carries the
        // final total.
        for (int i = 0; i < starred.size(); i++) {
            listener.messageFinished(starred.get(i), i, starred.size());
        }
        listener.messagesFinished(starred.size());
    }

    /**
     * Finds messages whose query fields match the LIKE pattern (with '#' as escape), within the
     * folders and messages given (null means any), that carry every required flag and no
     * forbidden one.
     */
    public void searchForMessages(MessageRetrievalListener listener, String[] queryFields,
            String queryString, List<LocalFolder> folders, Message[] messages,
            Flag[] requiredFlags, Flag[] forbiddenFlags) throws MessagingException {
        // Values are bound as ? arguments; only field names are written into the SQL, and those
        // are checked first.
        StringBuilder where = new StringBuilder("deleted = 0");
        List<String> args = new ArrayList<String>();
        if (folders != null) {
            where.append(" AND folder_id IN (");
            for (int i = 0; i < folders.size(); i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(Long.toString(folders.get(i).getId()));
            }
            where.append(')');
        }
        if (messages != null) {
            where.append(" AND uid IN (");
            for (int i = 0; i < messages.length; i++) {
                where.append(i == 0 ? "?" : ", ?");
                args.add(messages[i].getUid());
            }
            where.append(')');
        }
        if (queryString != null && queryFields != null && queryFields.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < queryFields.length; i++) {
                // Anything outside these seven columns is rejected before it reaches the SQL.
                if (!Arrays.asList("html_content", "text_content", "subject", "sender_list",
                        "to_list", "cc_list", "preview").contains(queryFields[i])) {
                    throw new MessagingException("Unknown search field " + queryFields[i]);
                }
                where.append(i == 0 ? "" : " OR ").append(queryFields[i]).append(" LIKE ? ESCAPE '#'");
                // The same pattern is bound once per field and the fields are ORed: fields
                // {subject, preview} give (subject LIKE ? ESCAPE '#' OR preview LIKE ? ESCAPE '#')
                // with two arguments; with '#' as escape, "#%" matches a literal percent sign.
                args.add(queryString);
            }
            where.append(')');
        }
        List<LocalMessage> found = new ArrayList<LocalMessage>();
        for (LocalMessage message : loadMessages(where.toString(), args.toArray(EMPTY_STRING_ARRAY), null, null)) {
            boolean include = true;
            // Flags are filtered in memory after the query; a null array imposes no condition.
            for (Flag flag : requiredFlags == null ? new Flag[0] : requiredFlags) {
                include &= message.isSet(flag);
            }
            for (Flag flag : forbiddenFlags == null ? new Flag[0] : forbiddenFlags) {
                include &= !message.isSet(flag);
            }
            if (include) {
                found.add(message);
            }
        }
        for (int i = 0; i < found.size(); i++) {
            listener.messageFinished(found.get(i), i, found.size());
        }
        listener.messagesFinished(found.size());
    }

    /**
     * Joins flag names with commas, e.g. SEEN and FLAGGED give "SEEN,FLAGGED" or the reverse,
     * following the set's order. DELETED is left out because it lives in the deleted column.
     */
    static String serializeFlags(Set<Flag> flags) {
        StringBuilder sb = new StringBuilder();
        for (Flag flag : flags) {
            if (flag != Flag.DELETED) {
                sb.append(sb.length() == 0 ? "" : ",").append(flag.name());
            }
        }
        return sb.toString();
    }

    /**
     * Inverse of serializeFlags: null or "" give an empty set, and a name not in Flag is skipped,
     * so "SEEN,OLD" yields {SEEN}.
     */
    static Set<Flag> parseFlags(String flags) {
        Set<Flag> result = EnumSet.noneOf(Flag.class);
        if (flags != null && flags.length() > 0) {
            for (String flag : flags.split(",")) {
                try {
                    result.add(Flag.valueOf(flag));
                } catch (IllegalArgumentException e) {
                    // a flag of an older version is dropped
                }
            }
        }
        return result;
    }

    /**
     * Where an attachment's content lives: inline parts by Content-ID in the account's inline
     * directory, the others under their unique attachment name.
     */
    File attachmentFile(String name, String contentId, long messageId, long attachmentId) {
        // The inline path depends only on the account and Content-ID, so messages with equal
        // Content-IDs map to the same file.
        if (contentId != null) {
            return inlineAttachmentFile(mAccount.getUuid(), contentId);
        }
        return new File(Util.uniqueAttachmentName(mAccount.getUuid(), name, messageId, attachmentId));
    }

    /**
     * The file of an inline part: its Content-ID, with '/' made '_', in the account's attachment
     * directory.
     */
    public static File inlineAttachmentFile(String accountUuid, String contentId) {
        // For example Content-ID "a/b@x" becomes the file name "a_b@x".
        return new File(PelvaraOAApplication.getAttachmentDirectoryPath(accountUuid),
                contentId.replace('/', '_'));
    }

    /**
     * Writes the decoded content of a part to its attachment file and records its uri and size.
     */
    void saveAttachmentContent(SQLiteDatabase db, long attachmentId, File file, Body body)
            throws IOException, MessagingException {
        // Missing parent directories are created before the file is opened.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long size;
        InputStream in = body.getInputStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // size is the number of bytes copied to the file, replacing the size recorded when
                // the row was inserted.
                size = MimeUtility.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        ContentValues cv = new ContentValues();
        // content_uri is set only here, so a row without it has no content on the device, and
        // loadBody then builds a part with no body.
        cv.put("content_uri", Uri.fromFile(file).toString());
        cv.put("size", size);
        db.update("attachments", cv, "id = ?", new String[] {Long.toString(attachmentId)});
    }

    /**
     * Content read from a content or file uri, sent base64-encoded.
     */
    public static class LocalAttachmentBody implements Body {
        private final Context mContext;
        private final Uri mUri;

        public LocalAttachmentBody(Uri uri, Context context) {
            mContext = context;
            mUri = uri;
        }

        @Override
        public InputStream getInputStream() throws MessagingException {
            try {
                // The ContentResolver opens both content: and file: uris.
                return mContext.getContentResolver().openInputStream(mUri);
            } catch (FileNotFoundException e) {
                throw new MessagingException("Attachment " + mUri + " not found", e);
            }
        }

        @Override
        public void writeTo(OutputStream out) throws IOException, MessagingException {
            InputStream in = getInputStream();
            try {
                // The wrapper forwards writes to out and its close only flushes, so closing the
                // base64 stream emits its last bytes without closing the caller's stream.
                OutputStream base64 = new Base64OutputStream(new FilterOutputStream(out) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        flush();
                    }
                });
                MimeUtility.copy(in, base64);
                // Base64OutputStream writes its final partial group and padding on close, so this
                // close must come before returning.
                base64.close();
            } finally {
                in.close();
            }
        }

        public Uri getContentUri() {
            return mUri;
        }
    }

    /**
     * An attachment of a stored message; its body is set once the content is on the device.
     */
    public static class LocalAttachmentBodyPart extends MimeBodyPart {
        /**
         * Row id in the attachments table, used to name the file and to update the row when
         * content arrives.
         */
        private final long mAttachmentId;

        public LocalAttachmentBodyPart(Body body, long attachmentId) {
            super(body);
            mAttachmentId = attachmentId;
        }

        public long getAttachmentId() {
            return mAttachmentId;
        }

        @Override
        public String toString() {
            // Prints only the attachment id.
            return "" + mAttachmentId;
        }
    }

    public static class AttachmentInfo {
        public String name;
        public int size;
        public String type;
    }

    /**
     * A pending server command: a command name and its string arguments.
     */
    public static class PendingCommand {
        public long mId;
        public String command;
        public String[] arguments;

        @Override
        public String toString() {
            // Formats as "command: a, b"; command and arguments must be non-null.
            StringBuilder sb = new StringBuilder(command).append(": ");
            for (int i = 0; i < arguments.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(arguments[i]);
            }
            return sb.toString();
        }
    }

    /**
     * A folder of the local store, known by name (and id once opened).
     */
    public static class LocalFolder extends Folder {
        private final LocalStore mLocalStore;
        private String mName;
        /**
         * -1 means the row has not been read; with a non-null name this is what isOpen tests.
         */
        private long mFolderId = -1;
        /**
         * Counts and limit stay -1 until the row is read.
         */
        private int mUnreadMessageCount = -1;
        private int mFlaggedMessageCount = -1;
        private int mVisibleLimit = -1;
        private boolean mIntegrate = false;
        private boolean mInTopGroup = false;
        private FolderClass mDisplayClass = FolderClass.NO_CLASS;
        /**
         * A sync class of INHERITED follows the display class; open(Cursor) falls back to these
         * same defaults for null or unknown stored names.
         */
        private FolderClass mSyncClass = FolderClass.INHERITED;
        private FolderClass mPushClass = FolderClass.SECOND_CLASS;
        private int mRangeMinUid;
        private int mRangeMaxUid;
        private Integer mNewestUid;

        public LocalFolder(LocalStore store, String name) {
            super(store.mAccount);
            mLocalStore = store;
            mName = name;
            // The account's inbox, matched ignoring case, starts as first class for sync and push
            // and in the top group; the stored row overrides these once opened.
            if (name != null && name.equalsIgnoreCase(store.mAccount.getInboxFolderName())) {
                mSyncClass = FolderClass.FIRST_CLASS;
                mPushClass = FolderClass.FIRST_CLASS;
                mInTopGroup = true;
            }
        }

        /**
         * A folder known only by id: open looks it up by id and throws if the row is gone, since
         * there is no name to create it under.
         */
        public LocalFolder(LocalStore store, long id) {
            super(store.mAccount);
            mLocalStore = store;
            mFolderId = id;
        }

        public long getId() {
            return mFolderId;
        }

        @Override
        public String getName() {
            return mName;
        }

        /**
         * Loads the folder's row; a folder not stored yet is created first.
         */
        @Override
        public synchronized void open(final OpenMode mode) throws MessagingException {
            // isOpen needs both id and name, so a folder built from an id alone queries here until
            // its row is read.
            if (isOpen()) {
                return;
            }
            boolean found = mLocalStore.execute(false, new LockableDatabase.DbCallback<Boolean>() {
                @Override
                public Boolean doDbWork(SQLiteDatabase db) {
                    // A known id takes precedence over the name for the lookup.
                    Cursor cursor = mFolderId != -1
                            ? db.rawQuery("SELECT " + GET_FOLDER_COLS + "FROM folders WHERE id = ?",
                            new String[] {Long.toString(mFolderId)})
                            : db.rawQuery("SELECT " + GET_FOLDER_COLS + "FROM folders WHERE name = ?",
                            new String[] {mName});
                    try {
                        if (cursor.moveToFirst()) {
                            open(cursor);
                            return true;
                        }
                        return false;
                    } finally {
                        cursor.close();
                    }
                }
            });
            // A missing named folder is created and open runs again, which now finds the row;
            // create uses the account's display count as visible limit.
            if (!found) {
                if (mName == null) {
                    throw new MessagingException("Folder " + mFolderId + " does not exist");
                }
                create(FolderType.HOLDS_MESSAGES);
                open(mode);
            }
        }

        /**
         * Fills the fields by position from a GET_FOLDER_COLS row, so a change to that column list
         * must be mirrored here. A NULL newest_uid stays null rather than becoming 0.
         */
        void open(Cursor cursor) {
            mFolderId = cursor.getLong(0);
            mName = cursor.getString(1);
            mUnreadMessageCount = cursor.getInt(2);
            mVisibleLimit = cursor.getInt(3);
            lastChecked = cursor.getLong(4);
            status = cursor.getString(5);
            mFlaggedMessageCount = cursor.getInt(6);
            mIntegrate = cursor.getInt(7) == 1;
            mInTopGroup = cursor.getInt(8) == 1;
            mSyncClass = classOf(cursor.getString(9), FolderClass.INHERITED);
            mPushClass = classOf(cursor.getString(10), FolderClass.SECOND_CLASS);
            mDisplayClass = classOf(cursor.getString(11), FolderClass.NO_CLASS);
            mRangeMinUid = cursor.getInt(12);
            mRangeMaxUid = cursor.getInt(13);
            mNewestUid = cursor.isNull(14) ? null : cursor.getInt(14);
        }

        /**
         * A null or unknown stored name falls back to the given default instead of failing.
         */
        private static FolderClass classOf(String name, FolderClass fallback) {
            try {
                return name == null ? fallback : FolderClass.valueOf(name);
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }

        @Override
        public boolean isOpen() {
            return mFolderId != -1 && mName != null;
        }

        @Override
        public OpenMode getMode() {
            return OpenMode.READ_WRITE;
        }

        /**
         * A local folder holds no connection, so there is nothing to close.
         */
        @Override
        public void close() {
        }

        /**
         * Methods that use mFolderId call this first, so they also work on a folder that was only
         * constructed.
         */
        private void ensureOpen() throws MessagingException {
            if (!isOpen()) {
                open(OpenMode.READ_WRITE);
            }
        }

        @Override
        public boolean exists() throws MessagingException {
            // Looks up by name, not by id.
            return mLocalStore.execute(false, new LockableDatabase.DbCallback<Boolean>() {
                @Override
                public Boolean doDbWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT id FROM folders WHERE name = ?", new String[] {mName});
                    try {
                        return cursor.moveToFirst();
                    } finally {
                        cursor.close();
                    }
                }
            });
        }

        @Override
        public boolean create(FolderType type) throws MessagingException {
            // Creating a folder that already exists does nothing and still reports success.
            if (exists()) {
                return true;
            }
            List<LocalFolder> folders = new ArrayList<LocalFolder>();
            folders.add(this);
            mLocalStore.execute(true, new CreateFoldersCallback(mLocalStore, folders,
                    mLocalStore.mAccount.getDisplayCount()));
            return true;
        }

        /**
         * The folder's settings as CreateFoldersCallback stores them.
         */
        public class PreferencesHolder {
            /**
             * The fields are copied from the folder when the holder is made, so edits to a holder
             * reach the folder only through refresh(name, holder).
             */
            public FolderClass displayClass = mDisplayClass;
            public FolderClass syncClass = mSyncClass;
            public FolderClass pushClass = mPushClass;
            public boolean inTopGroup = mInTopGroup;
            public boolean integrate = mIntegrate;
        }

        /**
         * Takes the name and settings of a folder about to be stored.
         */
        public void refresh(String name, PreferencesHolder prefHolder) {
            mName = name;
            mIntegrate = prefHolder.integrate;
            mInTopGroup = prefHolder.inTopGroup;
            mDisplayClass = prefHolder.displayClass;
            mSyncClass = prefHolder.syncClass;
            mPushClass = prefHolder.pushClass;
        }

        /**
         * Reloads the folder's row.
         */
        @Override
        public void refresh(PreferencesManager preferences) throws MessagingException {
            // Resetting the id makes isOpen false, so open reads the row again; the kept name is
            // used for the lookup.
            mFolderId = -1;
            open(OpenMode.READ_WRITE);
        }

        public boolean isIntegrate() {
            return mIntegrate;
        }

        public boolean isInTopGroup() {
            return mInTopGroup;
        }

        public int getVisibleLimit() {
            return mVisibleLimit;
        }

        @Override
        public FolderClass getDisplayClass() {
            return mDisplayClass;
        }

        @Override
        public FolderClass getSyncClass() {
            // INHERITED resolves to the display class; getPushClass chains through this, so push
            // and sync both INHERITED end at the display class.
            return mSyncClass == FolderClass.INHERITED ? getDisplayClass() : mSyncClass;
        }

        @Override
        public FolderClass getPushClass() {
            return mPushClass == FolderClass.INHERITED ? getSyncClass() : mPushClass;
        }

        /**
         * column is concatenated into the SQL, so only the fixed names used in this class are
         * passed; value is bound. The row is found by id, hence ensureOpen first.
         */
        private void updateFolderColumn(final String column, final Object value) throws MessagingException {
            ensureOpen();
            mLocalStore.execute(false, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    db.execSQL("UPDATE folders SET " + column + " = ? WHERE id = ?",
                            new Object[] {value, mFolderId});
                    return null;
                }
            });
        }

        @Override
        public void setLastChecked(long lastChecked) throws MessagingException {
            // The column is written before the field in Folder, so a failed write leaves the field
            // unchanged.
            updateFolderColumn("last_updated", lastChecked);
            super.setLastChecked(lastChecked);
        }

        @Override
        public void setStatus(String status) throws MessagingException {
            updateFolderColumn("status", status);
            super.setStatus(status);
        }

        public int getRangeMinUid() throws MessagingException {
            ensureOpen();
            return mRangeMinUid;
        }

        public int getRangeMaxUid() throws MessagingException {
            ensureOpen();
            return mRangeMaxUid;
        }

        /**
         * range_min_uid and range_max_uid bound the numeric uids
         * getMessagesOnlyContainUidBetweenRange returns; as elsewhere, the column is written
         * before the field.
         */
        public void updateRangeMinUid(int uid) throws MessagingException {
            updateFolderColumn("range_min_uid", uid);
            mRangeMinUid = uid;
        }

        public void updateRangeMaxUid(int uid) throws MessagingException {
            updateFolderColumn("range_max_uid", uid);
            mRangeMaxUid = uid;
        }

        /**
         * The highest numeric uid recorded by updateNewestUid, or null.
         */
        public Integer getNewestUid() {
            return mNewestUid;
        }

        /**
         * Records the highest numeric uid among the folder's messages.
         */
        public void updateNewestUid() throws MessagingException {
            // Uids are text, so the maximum is taken after parsing: "9" and "10" give 10, where a
            // text comparison would pick "9". Uids that do not parse are skipped; with none left
            // newest_uid is stored as null.
            Integer newest = null;
            for (LocalMessage message : getMessagesOnlyContainUid()) {
                try {
                    int uid = Integer.parseInt(message.getUid());
                    if (newest == null || uid > newest) {
                        newest = uid;
                    }
                } catch (NumberFormatException e) {
                    // local uids have no number
                }
            }
            updateFolderColumn("newest_uid", newest);
            mNewestUid = newest;
        }

        @Override
        public int getMessageCount() throws MessagingException {
            ensureOpen();
            return mLocalStore.execute(false, new LockableDatabase.DbCallback<Integer>() {
                @Override
                public Integer doDbWork(SQLiteDatabase db) {
                    // Counted straight from the table, not from the cached unread or flagged
                    // counts.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM messages WHERE folder_id = ? "
                            + "AND deleted = 0", new String[] {Long.toString(mFolderId)});
                    try {
                        cursor.moveToFirst();
                        return cursor.getInt(0);
                    } finally {
                        cursor.close();
                    }
                }
            });
        }

        @Override
        public int getUnreadMessageCount() throws MessagingException {
            ensureOpen();
            // The value cached when the row was read or last set; updateCounts refreshes it.
            return mUnreadMessageCount;
        }

        @Override
        public int getFlaggedMessageCount() throws MessagingException {
            ensureOpen();
            return mFlaggedMessageCount;
        }

        public void setUnreadMessageCount(int unreadMessageCount) throws MessagingException {
            // Negative values are clamped to 0 before storing, so -3 stores 0.
            mUnreadMessageCount = Math.max(0, unreadMessageCount);
            updateFolderColumn("unread_count", mUnreadMessageCount);
        }

        public void setFlaggedMessageCount(int flaggedMessageCount) throws MessagingException {
            mFlaggedMessageCount = Math.max(0, flaggedMessageCount);
            updateFolderColumn("flagged_count", mFlaggedMessageCount);
        }

        /**
         * Counts the unread and flagged messages again and stores the totals.
         */
        void updateCounts() throws MessagingException {
            // Loads every non-deleted message of the folder to count, so the cost grows with
            // folder size; it runs after appends, updates, moves, destroys and changes to SEEN,
            // FLAGGED or DELETED.
            int unread = 0;
            int flagged = 0;
            for (LocalMessage message : getMessagesOnlyContainUid()) {
                if (!message.isSet(Flag.SEEN)) {
                    unread++;
                }
                if (message.isSet(Flag.FLAGGED)) {
                    flagged++;
                }
            }
            setUnreadMessageCount(unread);
            setFlaggedMessageCount(flagged);
        }

        /**
         * The oldest message date in the folder, or null when it is empty.
         */
        public Long getOldestMessageDate() throws MessagingException {
            ensureOpen();
            return mLocalStore.execute(false, new LockableDatabase.DbCallback<Long>() {
                @Override
                public Long doDbWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT MIN(date) FROM messages WHERE folder_id = ? "
                            + "AND deleted = 0", new String[] {Long.toString(mFolderId)});
                    try {
                        // MIN over no rows gives one row holding NULL, hence the isNull test that
                        // returns null for an empty folder.
                        return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
                    } finally {
                        cursor.close();
                    }
                }
            });
        }

        /**
         * The folder id becomes the first argument, so where's ? marks take args after it: where
         * "uid = ?" with {"42"} runs "folder_id = ? AND uid = ?" with {id, "42"}. An empty where
         * selects the whole folder.
         */
        private List<LocalMessage> load(String where, String[] args, MessageRetrievalListener listener)
                throws MessagingException {
            ensureOpen();
            String[] all = new String[args.length + 1];
            all[0] = Long.toString(mFolderId);
            System.arraycopy(args, 0, all, 1, args.length);
            return mLocalStore.loadMessages("folder_id = ?" + (where.length() == 0 ? "" : " AND " + where),
                    all, this, listener);
        }

        /**
         * The stored message with this uid, also when it is marked deleted; null when there is
         * none.
         */
        @Override
        public LocalMessage getMessage(String uid) throws MessagingException {
            List<LocalMessage> messages = load("uid = ?", new String[] {uid}, null);
            return messages.isEmpty() ? null : messages.get(0);
        }

        /**
         * The messages in date order, oldest first, from position start to end (1-based).
         */
        @Override
        public Message[] getMessages(int start, int end, Date earliestDate,
                MessageRetrievalListener listener) throws MessagingException {
            // The list comes newest first, so walking it backwards numbers the oldest message 1.
            // With messages dated 1, 2 and 3, start 2 and end 3 give those dated 2 and 3; a
            // message older than earliestDate is left out but still takes a position.
            List<LocalMessage> all = load("deleted = 0", EMPTY_STRING_ARRAY, null);
            List<Message> result = new ArrayList<Message>();
            for (int i = all.size() - 1, position = 1; i >= 0; i--, position++) {
                LocalMessage message = all.get(i);
                if (position >= start && position <= end && !message.olderThan(earliestDate)) {
                    result.add(message);
                    if (listener != null) {
                        listener.messageFinished(message, result.size() - 1, end - start + 1);
                    }
                }
            }
            return result.toArray(EMPTY_MESSAGE_ARRAY);
        }

        @Override
        public Message[] getMessages(String[] uids, MessageRetrievalListener listener)
                throws MessagingException {
            // A null uid array means the whole folder without deleted messages; uids with no
            // stored message are skipped.
            if (uids == null) {
                return getMessages(listener, false);
            }
            List<Message> messages = new ArrayList<Message>();
            for (String uid : uids) {
                Message message = getMessage(uid);
                if (message != null) {
                    messages.add(message);
                }
            }
            return messages.toArray(EMPTY_MESSAGE_ARRAY);
        }

        @Override
        public Message[] getMessages(MessageRetrievalListener listener, boolean includeDeleted)
                throws MessagingException {
            // An empty where makes load select every row of the folder, deleted ones included.
            return load(includeDeleted ? "" : "deleted = 0", EMPTY_STRING_ARRAY, listener)
                    .toArray(EMPTY_MESSAGE_ARRAY);
        }

        /**
         * The folder's messages not marked deleted, newest first.
         */
        public LocalMessage[] getMessagesOnlyContainUid() throws MessagingException {
            return load("deleted = 0", EMPTY_STRING_ARRAY, null).toArray(new LocalMessage[0]);
        }

        /**
         * The folder's messages not marked deleted that are not fully downloaded.
         */
        public LocalMessage[] getMessagesOnlyContainUidAndWithoutFlag(MessageRetrievalListener listener)
                throws MessagingException {
            List<LocalMessage> result = new ArrayList<LocalMessage>();
            for (LocalMessage message : load("deleted = 0", EMPTY_STRING_ARRAY, listener)) {
                // Kept are messages whose stored flags lack X_DOWNLOADED_FULL.
                if (!message.isSet(Flag.X_DOWNLOADED_FULL)) {
                    result.add(message);
                }
            }
            return result.toArray(new LocalMessage[0]);
        }

        /**
         * The messages whose numeric uid lies in the synced range.
         */
        public LocalMessage[] getMessagesOnlyContainUidBetweenRange() throws MessagingException {
            ensureOpen();
            // CAST compares uids as numbers and BETWEEN includes both ends; a uid without leading
            // digits casts to 0, so it falls in the range only when range_min_uid is 0.
            return load("deleted = 0 AND CAST(uid AS INTEGER) BETWEEN ? AND ?",
                    new String[] {Integer.toString(mRangeMinUid), Integer.toString(mRangeMaxUid)}, null)
                    .toArray(new LocalMessage[0]);
        }

        /**
         * The messages below a gap: those whose numeric uid is at most gapTop.
         */
        public LocalMessage[] getMessagesOutsideGap(MessageRetrievalListener listener, int gapTop)
                throws MessagingException {
            // Uids with the local prefix that appendMessages assigns are excluded before the cast,
            // since they would cast to 0 and pass any non-negative gapTop.
            return load("deleted = 0 AND uid NOT LIKE 'K9LOCAL:%' AND CAST(uid AS INTEGER) <= ?",
                    new String[] {Integer.toString(gapTop)}, listener).toArray(new LocalMessage[0]);
        }

        public String getMessageUidById(long id) throws MessagingException {
            return mLocalStore.getMessageUidById(id);
        }

        /**
         * Loads bodies (BODY or BODY_SANE) and headers (ENVELOPE) of stored messages.
         */
        @Override
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener)
                throws MessagingException {
            // With attachments, the rebuilt body holds one part per stored attachment.
            fetch(messages, fp, listener, true);
        }

        /**
         * As fetch; without withAttachments the body holds only the text.
         */
        public void fetch(Message[] messages, FetchProfile fp, MessageRetrievalListener listener,
                boolean withAttachments) throws MessagingException {
            for (int i = 0; i < messages.length; i++) {
                // Messages of other types are skipped, yet their index still counts in the
                // positions given to the listener.
                if (!(messages[i] instanceof LocalMessage)) {
                    continue;
                }
                LocalMessage message = (LocalMessage) messages[i];
                if (listener != null) {
                    listener.messageStarted(message.getUid(), i, messages.length);
                }
                // ENVELOPE, BODY and BODY_SANE load headers; BODY, BODY_SANE and STRUCTURE load
                // the body, so STRUCTURE alone gives a body without headers.
                if (fp.contains(FetchProfile.Item.ENVELOPE) || fp.contains(FetchProfile.Item.BODY)
                        || fp.contains(FetchProfile.Item.BODY_SANE)) {
                    message.loadHeaders();
                }
                if (fp.contains(FetchProfile.Item.BODY) || fp.contains(FetchProfile.Item.BODY_SANE)
                        || fp.contains(FetchProfile.Item.STRUCTURE)) {
                    message.loadBody(withAttachments);
                }
                if (listener != null) {
                    listener.messageFinished(message, i, messages.length);
                }
            }
        }

        /**
         * Stores the messages. One already stored under the same uid is replaced; a message
         * without uid gets a local one. Returns null: local uids do not change.
         */
        @Override
        public Map<String, String> appendMessages(final Message[] messages) throws MessagingException {
            // insertMessage writes mFolderId, so the row must be loaded first.
            ensureOpen();
            mLocalStore.execute(true, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    try {
                        for (Message message : messages) {
                            // The random local uid, with its fixed prefix, is set on the passed
                            // object, so the caller sees it.
                            if (message.getUid() == null) {
                                message.setUid("K9LOCAL:" + UUID.randomUUID().toString());
                            } else {
                                // The old row with its headers and attachment rows is deleted, and
                                // the new row gets a new id.
                                LocalMessage old = getMessage(message.getUid());
                                if (old != null) {
                                    mLocalStore.deleteMessageById(old.getId());
                                }
                            }
                            long id = insertMessage(db, message, -1);
                            saveContent(db, id, message);
                        }
                    } catch (MessagingException e) {
                        throw new LockableDatabase.WrappedException(e);
                    } catch (IOException e) {
                        throw new LockableDatabase.WrappedException(e);
                    }
                    return null;
                }
            });
            // Counts are recomputed after the transaction, from the stored rows.
            updateCounts();
            return null;
        }

        /**
         * Replaces the stored content and envelope of a message kept under the same uid.
         */
        public void updateMessage(final Message message) throws MessagingException {
            // An unknown uid falls back to appendMessages. Otherwise the row keeps its id, and its
            // sync columns stay as they were because insertMessage with an id does not write them.
            final LocalMessage old = getMessage(message.getUid());
            if (old == null) {
                appendMessages(new Message[] {message});
                return;
            }
            mLocalStore.execute(true, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    try {
                        String[] id = new String[] {Long.toString(old.getId())};
                        db.delete("attachments", "message_id = ?", id);
                        db.delete("headers", "message_id = ?", id);
                        insertMessage(db, message, old.getId());
                        saveContent(db, old.getId(), message);
                    } catch (MessagingException e) {
                        throw new LockableDatabase.WrappedException(e);
                    } catch (IOException e) {
                        throw new LockableDatabase.WrappedException(e);
                    }
                    return null;
                }
            });
            updateCounts();
        }

        /**
         * Writes the envelope row; with an id the row is replaced in place. A message coming from
         * a server starts in sync with it.
         */
        private long insertMessage(SQLiteDatabase db, Message message, long id) throws MessagingException {
            ContentValues cv = new ContentValues();
            Date sentDate = message.getSentDate();
            // The date falls back from sent date to internal date to now; internal_date below
            // falls back to that same value.
            Date date = sentDate != null ? sentDate
                    : message.getInternalDate() != null ? message.getInternalDate() : new Date();
            cv.put("uid", message.getUid());
            cv.put("subject", message.getSubject());
            cv.put("sender_list", Address.pack(message.getFrom()));
            cv.put("date", date.getTime());
            cv.put("flags", serializeFlags(message.getFlags()));
            // serializeFlags leaves DELETED out of the flags text, so it is stored in its own
            // column.
            cv.put("deleted", message.isSet(Flag.DELETED) ? 1 : 0);
            cv.put("folder_id", mFolderId);
            cv.put("to_list", Address.pack(message.getRecipients(Message.RecipientType.TO)));
            cv.put("cc_list", Address.pack(message.getRecipients(Message.RecipientType.CC)));
            cv.put("bcc_list", Address.pack(message.getRecipients(Message.RecipientType.BCC)));
            cv.put("reply_to_list", Address.pack(message.getReplyTo()));
            cv.put("internal_date", message.getInternalDate() == null ? date.getTime()
                    : message.getInternalDate().getTime());
            String[] messageId = message.getHeader("Message-ID");
            // Only the first Message-ID header is stored.
            cv.put("message_id", messageId == null ? null : messageId[0]);
            cv.put("mime_type", message.getMimeType());
            // Only a new row gets these three columns; an update by id leaves remote folder,
            // remote flags and status_change as they were.
            if (id == -1) {
                cv.put("folder_id_remote", mFolderId);
                cv.put("remote_flags", serializeFlags(message.getFlags()));
                cv.put("status_change", 0);
                return db.insert("messages", "uid", cv);
            }
            db.update("messages", cv, "id = ?", new String[] {Long.toString(id)});
            return id;
        }

        /**
         * Stores headers, text, preview and attachments of a message row. Attachment content
         * that the message carries is written to its file.
         */
        private void saveContent(SQLiteDatabase db, long id, Message message)
                throws MessagingException, IOException {
            if (message instanceof MimeMessage) {
                // The HashSet removes repeated names, so each name's values, which getHeader
                // returns together, are inserted once.
                for (String name : new HashSet<String>(((MimeMessage) message).getHeaderNames())) {
                    for (String value : message.getHeader(name)) {
                        ContentValues cv = new ContentValues();
                        cv.put("message_id", id);
                        cv.put("name", name);
                        cv.put("value", value);
                        db.insert("headers", "name", cv);
                    }
                }
            }
            List<Part> attachments = new ArrayList<Part>();
            StringBuilder text = new StringBuilder();
            StringBuilder html = new StringBuilder();
            collectContent(message, attachments, text, html, false);
            // Each form is derived from the other when missing: text alone gives converted HTML,
            // HTML alone gives converted text, neither leaves both null.
            String htmlContent = html.length() > 0 ? html.toString()
                    : text.length() > 0 ? HtmlConverter.textToHtml(text.toString(), false) : null;
            String textContent = text.length() > 0 ? text.toString()
                    : htmlContent != null ? HtmlConverter.htmlToText(htmlContent) : null;
            ContentValues cv = new ContentValues();
            cv.put("html_content", htmlContent);
            cv.put("text_content", textContent);
            // Whitespace runs collapse to one space and the ends are trimmed, so "Hi\n\n  there"
            // becomes "Hi there", then the result is cut to MAX_PREVIEW_LENGTH characters.
            String preview = textContent == null ? "" : textContent.replaceAll("\\s+", " ").trim();
            cv.put("preview", preview.length() > MAX_PREVIEW_LENGTH ? preview.substring(0, MAX_PREVIEW_LENGTH) : preview);
            if (htmlContent != null) {
                // preview_expand and quote are derived from the HTML; without HTML they stay
                // unwritten, and the getters fall back to the preview and "".
                MailContent content = QuotationDeal.getInstance().getQuotationText(htmlContent,
                        message.getSubject(), false);
                cv.put("preview_expand", content.getPreviewExpand());
                cv.put("quote", content.getQuote());
            }
            int attachmentCount = 0;
            Long date = null;
            for (Part attachment : attachments) {
                // Only parts without a Content-ID count toward attachment_count; inline parts
                // still get an attachment row.
                if (attachment.getContentId() == null) {
                    attachmentCount++;
                }
                ContentValues acv = new ContentValues();
                String name = Util.getAttachmentName(attachment);
                String[] storeData = attachment.getHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA);
                acv.put("message_id", id);
                acv.put("store_data", storeData == null ? null : storeData[0]);
                acv.put("size", Util.getAttachmentSize(attachment));
                acv.put("name", name);
                acv.put("mime_type", attachment.getMimeType());
                acv.put("content_id", attachment.getContentId());
                acv.put("content_disposition", attachment.getDisposition());
                // Each attachment row copies the message's date, sender, preview and subject;
                // without a sent date the current time is used.
                acv.put("date", message.getSentDate() != null ? message.getSentDate().getTime()
                        : System.currentTimeMillis());
                acv.put("sender_list", Address.pack(message.getFrom()));
                acv.put("preview", preview.length() > MAX_PREVIEW_LENGTH ? preview.substring(0, MAX_PREVIEW_LENGTH) : preview);
                acv.put("subject", message.getSubject());
                long attachmentId = db.insert("attachments", "message_id", acv);
                // Content is written only when the part has a body; otherwise the row has no
                // content_uri until updateMessageAttachment saves it.
                if (attachment.getBody() != null) {
                    mLocalStore.saveAttachmentContent(db, attachmentId,
                            mLocalStore.attachmentFile(name, attachment.getContentId(), id, attachmentId),
                            attachment.getBody());
                }
            }
            // The message row's content columns are written last, once the attachments are
            // counted.
            cv.put("attachment_count", attachmentCount);
            db.update("messages", cv, "id = ?", new String[] {Long.toString(id)});
        }

        /**
         * Sorts the leaves into text, HTML and attachments; text parts inside an attachment
         * (or with an attachment disposition) count as attachments.
         */
        private void collectContent(Part part, List<Part> attachments, StringBuilder text,
                StringBuilder html, boolean alternativeChild) {
            // A multipart recurses into each child in order.
            if (part.getBody() instanceof Multipart) {
                Multipart multipart = (Multipart) part.getBody();
                boolean alternative = multipart.getContentType() != null
                        && multipart.getContentType().toLowerCase(Locale.US).startsWith("multipart/alternative");
                for (int i = 0; i < multipart.getCount(); i++) {
                    collectContent(multipart.getBodyPart(i), attachments, text, html, alternative);
                }
                return;
            }
            String disposition = part.getDisposition();
            // The first value of the disposition decides, ignoring case: "attachment;
            // filename=a.txt" makes even a text/plain part an attachment, while "inline" or no
            // disposition leaves it as text.
            boolean isAttachment = disposition != null && "attachment".equalsIgnoreCase(
                    MimeUtility.getHeaderParameter(disposition, null));
            // Leaves are appended, so several text/plain parts are concatenated in order.
            if (!isAttachment && part.isMimeType("text/html")) {
                String content = MimeUtility.getTextFromPart(part);
                if (content != null) {
                    html.append(content);
                }
            } else if (!isAttachment && part.isMimeType("text/plain")) {
                String content = MimeUtility.getTextFromPart(part);
                if (content != null) {
                    text.append(content);
                }
            } else if (!(part instanceof Message) || part.getBody() != null) {
                // Any other leaf becomes an attachment, except a nested Message that has no body.
                attachments.add(part);
            }
        }

        /**
         * Writes the fetched content of an attachment to its file.
         */
        public void updateMessageAttachment(final LocalMessage message, final Part part)
                throws MessagingException {
            // Only parts built by loadBody that now carry fetched content are saved; anything else
            // returns without effect.
            if (!(part instanceof LocalAttachmentBodyPart) || part.getBody() == null) {
                return;
            }
            final LocalAttachmentBodyPart attachment = (LocalAttachmentBodyPart) part;
            mLocalStore.execute(true, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    try {
                        File file = mLocalStore.attachmentFile(Util.getAttachmentName(attachment),
                                attachment.getContentId(), message.getId(), attachment.getAttachmentId());
                        mLocalStore.saveAttachmentContent(db, attachment.getAttachmentId(), file,
                                attachment.getBody());
                        // After the write the part reads from the saved file instead of the
                        // fetched body.
                        attachment.setBody(new LocalAttachmentBody(Uri.fromFile(file), mLocalStore.mContext));
                    } catch (IOException e) {
                        throw new LockableDatabase.WrappedException(e);
                    } catch (MessagingException e) {
                        throw new LockableDatabase.WrappedException(e);
                    }
                    return null;
                }
            });
        }

        /**
         * Stores the message's current uid.
         */
        public void changeUid(LocalMessage message) throws MessagingException {
            // Writes the uid already set on the object to its row.
            message.updateUid(message.getUid());
        }

        /**
         * Moves the rows to the destination; the move reaches the server later, from the
         * difference to the remembered remote folder.
         */
        @Override
        public Map<String, String> moveMessages(Message[] messages, Folder destination)
                throws MessagingException {
            // destination must be a LocalFolder; each moved row gets the destination id and
            // status_change 1, while folder_id_remote keeps the old folder.
            final LocalFolder dest = (LocalFolder) destination;
            dest.ensureOpen();
            for (Message message : messages) {
                if (message instanceof LocalMessage) {
                    ((LocalMessage) message).moveTo(dest);
                }
            }
            // Both folders' counts are recomputed once all rows have moved.
            updateCounts();
            dest.updateCounts();
            return null;
        }

        @Override
        public void setFlags(Message[] messages, Flag[] flags, boolean value) throws MessagingException {
            for (Message message : messages) {
                message.setFlags(flags, value);
            }
        }

        public void destroyMessagesByUids(List<String> uids) throws MessagingException {
            // Uids with no stored message are skipped; each destroy recomputes the folder counts.
            for (String uid : uids) {
                LocalMessage message = getMessage(uid);
                if (message != null) {
                    message.destroy();
                }
            }
        }

        public void destroyMessagesByMessageids(List<String> messageIds) throws MessagingException {
            for (String messageId : messageIds) {
                // Matches the stored Message-ID value, and every matching message in this folder
                // is destroyed.
                for (LocalMessage message : load("message_id = ?", new String[] {messageId}, null)) {
                    message.destroy();
                }
            }
        }

        /**
         * Removes the messages marked deleted that have nothing left to send to the server.
         */
        @Override
        public void expunge() throws MessagingException {
            // Rows with status_change 1 stay, so their pending deletion can still reach the
            // server.
            for (LocalMessage message : load("deleted = 1 AND status_change = 0", EMPTY_STRING_ARRAY, null)) {
                message.destroy();
            }
        }

        @Override
        public void delete(boolean recurse) throws MessagingException {
            ensureOpen();
            // All messages, deleted ones too, are destroyed before the folder row is removed.
            for (Message message : getMessages(null, true)) {
                message.destroy();
            }
            mLocalStore.execute(false, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    db.delete("folders", "id = ?", new String[] {Long.toString(mFolderId)});
                    return null;
                }
            });
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof LocalFolder) {
                // Equality and hash use the name only, so two objects for the same folder are
                // equal whether opened or not; a folder without a name equals no LocalFolder.
                return mName != null && mName.equals(((LocalFolder) o).mName);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return mName == null ? 0 : mName.hashCode();
        }
    }

    /**
     * A stored message. Its content is loaded by LocalFolder.fetch.
     */
    public static class LocalMessage extends MimeMessage {
        private final LocalStore mLocalStore;
        private long mId;
        private int mAttachmentCount;
        private String mPreview = "";
        private String mPreviewExpand;
        private String mQuote;
        private long mFolderId;
        /**
         * Folder the server holds the message in; it differs from mFolderId after a local move
         * until reset.
         */
        private long mFolderIdRemote;
        /**
         * Flags last known on the server, from remote_flags; compared with mFlags to find flag
         * changes to send.
         */
        private Set<Flag> mRemoteFlags = EnumSet.noneOf(Flag.class);
        /**
         * In-memory copies of the sync columns; each setter below writes both the field and the
         * column.
         */
        private boolean mStatusChanged;
        private boolean mAppendNew;
        private boolean mSyncNewUid;
        /**
         * Set once headers are read, so a later fetch does not query them again.
         */
        private boolean mHeadersLoaded;

        public LocalMessage(LocalStore store) {
            mLocalStore = store;
        }

        public LocalMessage(LocalStore store, String uid, LocalFolder folder) {
            mLocalStore = store;
            mUid = uid;
            mFolder = folder;
        }

        /**
         * Reads a row of GET_MESSAGES_COLS.
         */
        void populateFromGetMessageCursor(Cursor cursor) throws MessagingException {
            // Positions follow GET_MESSAGES_COLS; a null subject becomes "" and only the first
            // sender is kept.
            setSubject(cursor.getString(0) == null ? "" : cursor.getString(0));
            Address[] from = Address.unpack(cursor.getString(1));
            if (from.length > 0) {
                setFrom(from[0]);
            }
            setSentDate(new Date(cursor.getLong(2)));
            mUid = cursor.getString(3);
            // Flags are replaced, not merged, so nothing from an earlier row remains.
            mFlags.clear();
            mFlags.addAll(parseFlags(cursor.getString(4)));
            mId = cursor.getLong(5);
            setRecipients(RecipientType.TO, Address.unpack(cursor.getString(6)));
            setRecipients(RecipientType.CC, Address.unpack(cursor.getString(7)));
            setRecipients(RecipientType.BCC, Address.unpack(cursor.getString(8)));
            setReplyTo(Address.unpack(cursor.getString(9)));
            mAttachmentCount = cursor.getInt(10);
            setInternalDate(new Date(cursor.getLong(11)));
            if (cursor.getString(12) != null) {
                setMessageId(cursor.getString(12));
            }
            mFolderId = cursor.getLong(13);
            // Without a given folder, each message opens its own LocalFolder by id, which throws
            // if that folder row is gone.
            if (mFolder == null) {
                LocalFolder folder = new LocalFolder(mLocalStore, mFolderId);
                folder.open(Folder.OpenMode.READ_WRITE);
                mFolder = folder;
            }
            mPreview = cursor.getString(14) == null ? "" : cursor.getString(14);
            mFolderIdRemote = cursor.getLong(16);
            mRemoteFlags = parseFlags(cursor.getString(17));
            mStatusChanged = cursor.getInt(18) == 1;
            mAppendNew = cursor.getInt(19) == 1;
            mSyncNewUid = cursor.getInt(20) == 1;
            // DELETED comes back from the deleted column, since the flags text never holds it.
            if (cursor.getInt(21) == 1) {
                mFlags.add(Flag.DELETED);
            }
            mPreviewExpand = cursor.getString(22);
            mQuote = cursor.getString(23);
        }

        public long getId() {
            return mId;
        }

        @Override
        public LocalFolder getFolder() {
            return (LocalFolder) mFolder;
        }

        public int getAttachmentCount() {
            return mAttachmentCount;
        }

        public boolean hasAttachments() {
            return mAttachmentCount > 0;
        }

        public String getPreview() {
            return mPreview;
        }

        /**
         * Changes the preview of this object only.
         */
        public void setPreview(String preview) {
            mPreview = preview;
        }

        public String getPreviewExpand() {
            // Without a stored preview_expand the plain preview stands in.
            return mPreviewExpand == null ? mPreview : mPreviewExpand;
        }

        public String getQuote() {
            return mQuote == null ? "" : mQuote;
        }

        /**
         * Changes the quote of this object only.
         */
        public void setQuote(String quote) {
            mQuote = quote;
        }

        private void updateColumns(final ContentValues cv) throws MessagingException {
            mLocalStore.execute(false, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    db.update("messages", cv, "id = ?", new String[] {Long.toString(mId)});
                    return null;
                }
            });
        }

        /**
         * Stores the flag. A change of a flag the server keeps marks the message changed; DELETED
         * is kept in the deleted column.
         */
        @Override
        public void setFlag(Flag flag, boolean set) throws MessagingException {
            // changed is taken before super.setFlag alters the set. An id of 0 means the object
            // has no row, so only memory changes.
            boolean changed = isSet(flag) != set;
            super.setFlag(flag, set);
            if (mId == 0) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("flags", serializeFlags(mFlags));
            cv.put("deleted", isSet(Flag.DELETED) ? 1 : 0);
            // Only SEEN, FLAGGED, ANSWERED and DELETED mark the message for sync;
            // X_DOWNLOADED_FULL, for example, updates the flags column alone, and setting a flag
            // to its current value marks nothing.
            if (changed && (flag == Flag.DELETED || Arrays.asList(SYNCED_FLAGS).contains(flag))) {
                cv.put("status_change", 1);
                mStatusChanged = true;
            }
            updateColumns(cv);
            // Counts are recomputed only for flags that affect them.
            if (changed && getFolder() != null
                    && (flag == Flag.SEEN || flag == Flag.FLAGGED || flag == Flag.DELETED)) {
                getFolder().updateCounts();
            }
        }

        /**
         * Removes the message and its attachments and headers from the store.
         */
        @Override
        public void destroy() throws MessagingException {
            mLocalStore.deleteMessageById(mId);
            if (getFolder() != null) {
                getFolder().updateCounts();
            }
        }

        void moveTo(LocalFolder destination) throws MessagingException {
            // folder_id_remote is not written, so isSrcAndRemoteFolderSame turns false until
            // resetLocalAndRemoteFolderId or resetAllStatus.
            ContentValues cv = new ContentValues();
            cv.put("folder_id", destination.getId());
            cv.put("status_change", 1);
            updateColumns(cv);
            mFolderId = destination.getId();
            mFolder = destination;
            mStatusChanged = true;
        }

        public boolean isDeleted() {
            return isSet(Flag.DELETED);
        }

        public boolean isRemoteSet(Flag flag) {
            return mRemoteFlags.contains(flag);
        }

        /**
         * True when SEEN, FLAGGED and ANSWERED agree with the server's copy.
         */
        public boolean isSrcAndRemoteFlagsSame() {
            // Only the three synced flags are compared: local SEEN with remote unseen gives false,
            // while a difference in DELETED does not count.
            for (Flag flag : SYNCED_FLAGS) {
                if (isSet(flag) != isRemoteSet(flag)) {
                    return false;
                }
            }
            return true;
        }

        public boolean isSrcAndRemoteFolderSame() {
            return mFolderId == mFolderIdRemote;
        }

        /**
         * The name of the folder the server holds the message in.
         */
        public String getRemoteFolderName() throws MessagingException {
            // Opened by id, so a remote folder whose row was removed makes this throw.
            LocalFolder folder = new LocalFolder(mLocalStore, mFolderIdRemote);
            folder.open(Folder.OpenMode.READ_ONLY);
            return folder.getName();
        }

        public boolean isAppendNew() {
            return mAppendNew;
        }

        public void setAppendNew(boolean appendNew) throws MessagingException {
            mAppendNew = appendNew;
            ContentValues cv = new ContentValues();
            cv.put("append_new", appendNew ? 1 : 0);
            // Setting the mark also sets status_change; clearing it leaves status_change to
            // setStatusChanged or resetAllStatus.
            if (appendNew) {
                cv.put("status_change", 1);
                mStatusChanged = true;
            }
            updateColumns(cv);
        }

        public boolean isSyncNewUid() {
            return mSyncNewUid;
        }

        public void setSyncNewUid(boolean syncNewUid) throws MessagingException {
            mSyncNewUid = syncNewUid;
            ContentValues cv = new ContentValues();
            // Unlike setAppendNew this leaves status_change alone.
            cv.put("sync_new_uid", syncNewUid ? 1 : 0);
            updateColumns(cv);
        }

        public void resetSyncNewUid() throws MessagingException {
            setSyncNewUid(false);
        }

        public boolean isStatusChanged() {
            return mStatusChanged;
        }

        public void setStatusChanged(boolean statusChanged) throws MessagingException {
            mStatusChanged = statusChanged;
            ContentValues cv = new ContentValues();
            cv.put("status_change", statusChanged ? 1 : 0);
            updateColumns(cv);
        }

        /**
         * Clears the changed mark once nothing is left to send.
         */
        public void resetModified() throws MessagingException {
            setStatusChanged(false);
        }

        /**
         * Takes the local state as the server's: flags, folder, no upload and no uid lookup
         * pending.
         */
        public void resetAllStatus() throws MessagingException {
            // A new set is built rather than sharing mFlags, so later local changes show up as
            // differences.
            mRemoteFlags = EnumSet.noneOf(Flag.class);
            mRemoteFlags.addAll(mFlags);
            mFolderIdRemote = mFolderId;
            mAppendNew = false;
            mSyncNewUid = false;
            mStatusChanged = false;
            ContentValues cv = new ContentValues();
            cv.put("remote_flags", serializeFlags(mFlags));
            cv.put("folder_id_remote", mFolderId);
            cv.put("append_new", 0);
            cv.put("sync_new_uid", 0);
            cv.put("status_change", 0);
            updateColumns(cv);
        }

        /**
         * Takes the current flags as the server's, leaving status_change and the folder columns
         * untouched.
         */
        public void resetLocalAndRemoteFlags() throws MessagingException {
            mRemoteFlags = EnumSet.noneOf(Flag.class);
            mRemoteFlags.addAll(mFlags);
            ContentValues cv = new ContentValues();
            cv.put("remote_flags", serializeFlags(mFlags));
            updateColumns(cv);
        }

        public void resetLocalAndRemoteFolderId() throws MessagingException {
            mFolderIdRemote = mFolderId;
            ContentValues cv = new ContentValues();
            cv.put("folder_id_remote", mFolderId);
            updateColumns(cv);
        }

        /**
         * Stores a new uid, the server's after an upload or move.
         */
        public void updateUid(String uid) throws MessagingException {
            // Only the uid column changes; folder and sync marks stay as they were.
            mUid = uid;
            ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            updateColumns(cv);
        }

        public void updateAttachmentCount(int attachmentCount) throws MessagingException {
            mAttachmentCount = attachmentCount;
            ContentValues cv = new ContentValues();
            cv.put("attachment_count", attachmentCount);
            updateColumns(cv);
        }

        /**
         * The body as HTML: the stored HTML, or the plain text made into HTML; null when the
         * message has no text or the store can't be read.
         */
        public String getTextForDisplay() {
            try {
                return readTextForDisplay();
            } catch (MessagingException e) {
                return null;
            }
        }

        private String readTextForDisplay() throws MessagingException {
            return mLocalStore.execute(false, new LockableDatabase.DbCallback<String>() {
                @Override
                public String doDbWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT html_content, text_content FROM messages WHERE id = ?",
                            new String[] {Long.toString(mId)});
                    try {
                        if (!cursor.moveToFirst()) {
                            return null;
                        }
                        if (cursor.getString(0) != null) {
                            return cursor.getString(0);
                        }
                        return cursor.getString(1) == null ? null
                                : HtmlConverter.textToHtml(cursor.getString(1), false);
                    } finally {
                        cursor.close();
                    }
                }
            });
        }

        void loadHeaders() throws MessagingException {
            if (mHeadersLoaded) {
                return;
            }
            mLocalStore.execute(false, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT name, value FROM headers WHERE message_id = ? ORDER BY id",
                            new String[] {Long.toString(mId)});
                    try {
                        // Headers already in memory are cleared only when stored ones exist, so a
                        // message without header rows keeps what it has.
                        if (cursor.getCount() > 0) {
                            mHeader.clear();
                        }
                        while (cursor.moveToNext()) {
                            addHeader(cursor.getString(0), cursor.getString(1));
                        }
                    } finally {
                        cursor.close();
                    }
                    return null;
                }
            });
            // Marked loaded even when no rows were found, so later fetches skip the query.
            mHeadersLoaded = true;
        }

        /**
         * Builds the body from the stored text and attachments: the text (plain and HTML as
         * alternatives), then one part per attachment.
         */
        void loadBody(final boolean withAttachments) throws MessagingException {
            // Rebuilt on each call. Both text and HTML give a multipart/mixed holding a
            // multipart/alternative with text first, then HTML; one of them gives that single
            // part.
            mLocalStore.execute(false, new LockableDatabase.DbCallback<Void>() {
                @Override
                public Void doDbWork(SQLiteDatabase db) {
                    String html = null;
                    String text = null;
                    Cursor cursor = db.rawQuery("SELECT html_content, text_content FROM messages WHERE id = ?",
                            new String[] {Long.toString(mId)});
                    try {
                        if (cursor.moveToFirst()) {
                            html = cursor.getString(0);
                            text = cursor.getString(1);
                        }
                    } finally {
                        cursor.close();
                    }
                    MimeMultipart mp = new MimeMultipart();
                    mp.setSubType("mixed");
                    if (html != null && text != null) {
                        MimeMultipart alternative = new MimeMultipart();
                        alternative.setSubType("alternative");
                        alternative.addBodyPart(new MimeBodyPart(new TextBody(text), "text/plain"));
                        alternative.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
                        mp.addBodyPart(new MimeBodyPart(alternative));
                    } else if (html != null) {
                        mp.addBodyPart(new MimeBodyPart(new TextBody(html), "text/html"));
                    } else if (text != null) {
                        mp.addBodyPart(new MimeBodyPart(new TextBody(text), "text/plain"));
                    }
                    if (withAttachments) {
                        cursor = db.rawQuery("SELECT id, size, name, mime_type, store_data, content_uri, "
                                + "content_id, content_disposition FROM attachments WHERE message_id = ? "
                                + "ORDER BY id", new String[] {Long.toString(mId)});
                        try {
                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(0);
                                String contentUri = cursor.getString(5);
                                // A row without content_uri gets a part with a null body: its
                                // metadata is known, its content is not on the device.
                                Body body = contentUri == null ? null
                                        : new LocalAttachmentBody(Uri.parse(contentUri), mLocalStore.mContext);
                                LocalAttachmentBodyPart bp = new LocalAttachmentBodyPart(body, id);
                                // A missing MIME type falls back to the default attachment type;
                                // the name goes into the name parameter of Content-Type.
                                String type = cursor.getString(3) == null ? MimeUtility.DEFAULT_ATTACHMENT_MIME_TYPE
                                        : cursor.getString(3);
                                bp.setHeader(MimeHeader.HEADER_CONTENT_TYPE,
                                        String.format("%s;\r\n name=\"%s\"", type, cursor.getString(2)));
                                bp.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
                                String disposition = cursor.getString(7);
                                // A stored disposition is used as is; otherwise one is built, so
                                // name a.pdf and size 2048 give attachment; filename="a.pdf";
                                // size=2048 on folded lines.
                                bp.setHeader(MimeHeader.HEADER_CONTENT_DISPOSITION, disposition != null
                                        ? disposition : String.format(Locale.US, "attachment;\r\n filename=\"%s\";\r\n size=%d",
                                        cursor.getString(2), cursor.getLong(1)));
                                if (cursor.getString(6) != null) {
                                    // Content-ID is stored without angle brackets, and they are
                                    // added back here.
                                    bp.setHeader(MimeHeader.HEADER_CONTENT_ID, "<" + cursor.getString(6) + ">");
                                }
                                if (cursor.getString(4) != null) {
                                    bp.setHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, cursor.getString(4));
                                }
                                bp.setSize(cursor.getInt(1));
                                mp.addBodyPart(bp);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // A lone text or alternative part is lifted out of the mixed wrapper to become
                    // the message body, with its content type copied to the message; a lone
                    // attachment, several parts or no part keep the multipart.
                    if (mp.getCount() == 1 && !(mp.getBodyPart(0) instanceof LocalAttachmentBodyPart)) {
                        MimeBodyPart only = (MimeBodyPart) mp.getBodyPart(0);
                        String contentType = only.getContentType();
                        setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType);
                        setBody(only.getBody());
                        setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType);
                    } else {
                        setBody(mp);
                    }
                    return null;
                }
            });
        }
    }
}
