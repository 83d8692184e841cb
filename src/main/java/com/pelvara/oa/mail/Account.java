/*
 * Keeps one mail account's settings in memory and moves them to and from the mail
 * SharedPreferences. The uuid constructor reads every key named uuid plus a dot, save writes them
 * all back and, for a new account, adds the uuid to the comma-separated accountUuids list, and
 * delete removes both. Most accessors are synchronized on the account, so each single read or
 * write is consistent across threads. Server credentials sit inside the store URI and are parsed
 * on demand; the local and remote stores come from Store. Equality and hashing use the uuid only.
 */
package com.pelvara.oa.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.UnavailableStorageException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A mail account: its servers (as store and transport URIs), special folder names and options.
 * It is kept in the mail SharedPreferences under keys prefixed with its uuid.
 */
public class Account implements BaseAccount {
    /**
     * Stored as plain ints under deletePolicy, so the value of each constant must stay fixed once
     * accounts have been saved with it.
     */
    public static final int DELETE_POLICY_NEVER = 0;
    public static final int DELETE_POLICY_SEVEN_DAYS = 1;
    public static final int DELETE_POLICY_ON_DELETE = 2;
    public static final int DELETE_POLICY_MARK_AS_READ = 3;

    /**
     * getOutboxFolderName always returns this name; it is never read from or written to
     * preferences.
     */
    public static final String OUTBOX = "K9MAIL_INTERNAL_OUTBOX";
    public static final String INBOX = "INBOX";
    /**
     * Default rows per folder; setDisplayCount also falls back to it for zero or negative counts.
     */
    public static final int DEFAULT_VISIBLE_LIMIT = 25;

    /**
     * Every enum below is saved with name() and read back with valueOf, so renaming a constant
     * breaks loading accounts saved under the old name.
     */
    public enum FolderMode {
        NONE, ALL, FIRST_CLASS, FIRST_AND_SECOND_CLASS, NOT_SECOND_CLASS
    }

    public enum Searchable {
        ALL, DISPLAYABLE, NONE
    }

    public enum SortType {
        SORT_DATE, SORT_ARRIVAL, SORT_SUBJECT, SORT_SENDER, SORT_UNREAD, SORT_FLAGGED, SORT_ATTACHMENT
    }

    public enum QuoteStyle {
        PREFIX, HEADER
    }

    public enum MessageFormat {
        TEXT, HTML, AUTO
    }

    /**
     * Fixed for the account's life; it prefixes every preference key and alone decides equality
     * and hash code.
     */
    private final String mUuid;
    private String mStoreUri;
    private String mTransportUri;
    private String mDescription;
    private String mName;
    private String mEmail;
    private String mSignature;
    /**
     * Defaults to the uuid both in the new-account constructor and when the key is missing on
     * load.
     */
    private String mGroupid;
    /**
     * -1 on a new account until its first save assigns the lowest free number; a loaded account
     * without the key gets 0.
     */
    private int mAccountNumber;
    private boolean mEnabled = true;
    private int mDisplayCount = DEFAULT_VISIBLE_LIMIT;
    private int mAutomaticCheckIntervalMinutes = -1;
    private long mLatestOldMessageSeenTime = 0;
    private boolean mNotifyNewMail = true;
    private boolean mNotifySelfNewMail = true;
    private boolean mShowOngoing = true;
    private boolean mNotificationShowsUnreadCount = true;
    private int mDeletePolicy = DELETE_POLICY_NEVER;
    private String mInboxFolderName = INBOX;
    private String mDraftsFolderName;
    private String mSentFolderName;
    private String mTrashFolderName;
    private String mSpamFolderName;
    private String mStarFolderName;
    private String mArchiveFolderName = "Archive";
    private String mAutoExpandFolderName = INBOX;
    private FolderMode mFolderDisplayMode = FolderMode.NOT_SECOND_CLASS;
    private FolderMode mFolderSyncMode = FolderMode.FIRST_CLASS;
    private FolderMode mFolderPushMode = FolderMode.FIRST_CLASS;
    private Searchable mSearchableFolders = Searchable.ALL;
    private SortType mSortType = SortType.SORT_DATE;
    /**
     * Days of mail to sync; any negative value, -1 by default, makes getEarliestPollDate return
     * null, meaning no date limit.
     */
    private int mMaximumPolledMessageAge = -1;
    private int mMaximumAutoDownloadMessageSize = 32768;
    private int mMaxPushFolders = 10;
    private MessageFormat mMessageFormat = MessageFormat.HTML;
    private QuoteStyle mQuoteStyle = QuoteStyle.PREFIX;
    private String mQuotePrefix = ">";
    private boolean mReplyAfterQuote = false;
    private boolean mSignatureBeforeQuotedText = false;
    private boolean mSyncRemoteDeletions = true;
    /**
     * Kept in memory only: neither loadAccount nor save touches it, so each new Account object
     * starts with false.
     */
    private boolean mRingNotified;
    /**
     * The same object is handed out by getNotificationSetting, so changes callers make to it are
     * written by the next save.
     */
    private final NotificationSetting mNotificationSetting = new NotificationSetting();

    /**
     * A new account with a fresh uuid and the next free account number; it is stored by save.
     */
    protected Account(Context context) {
        // A random uuid gives the new account a key prefix distinct from every stored account.
        mUuid = UUID.randomUUID().toString();
        mGroupid = mUuid;
        // -1 means no number yet; the uuid is not in accountUuids, so the first save assigns the
        // number.
        mAccountNumber = -1;
        // These notification values equal the defaults loadAccount uses for missing keys;
        // ringtone, vibrate pattern and vibrate times are not set here.
        mNotificationSetting.setRing(true);
        mNotificationSetting.setVibrate(false);
        mNotificationSetting.setLed(true);
        mNotificationSetting.setLedColor(0xff0000ff);
    }

    /**
     * Loads a stored account; each missing key falls back to a default that matches the
     * corresponding field initializer.
     */
    protected Account(PreferencesManager preferences, String uuid) {
        mUuid = uuid;
        loadAccount(preferences);
    }

    private synchronized void loadAccount(PreferencesManager preferences) {
        SharedPreferences prefs = preferences.getPreferences();
        // Every key is the uuid, a dot and the setting name, so each account's settings never
        // collide in the shared preferences file.
        String p = mUuid + ".";
        mStoreUri = prefs.getString(p + "storeUri", null);
        mTransportUri = prefs.getString(p + "transportUri", null);
        mDescription = prefs.getString(p + "description", null);
        mName = prefs.getString(p + "name", null);
        mEmail = prefs.getString(p + "email", null);
        mSignature = prefs.getString(p + "signature", null);
        mGroupid = prefs.getString(p + "groupid", mUuid);
        mAccountNumber = prefs.getInt(p + "accountNumber", 0);
        mEnabled = prefs.getBoolean(p + "enabled", true);
        mDisplayCount = prefs.getInt(p + "displayCount", DEFAULT_VISIBLE_LIMIT);
        mAutomaticCheckIntervalMinutes = prefs.getInt(p + "automaticCheckIntervalMinutes", -1);
        mLatestOldMessageSeenTime = prefs.getLong(p + "latestOldMessageSeenTime", 0);
        mNotifyNewMail = prefs.getBoolean(p + "notifyNewMail", true);
        mNotifySelfNewMail = prefs.getBoolean(p + "notifySelfNewMail", true);
        // mShowOngoing lives under the key notifyMailCheck, not a key named after the field; save
        // uses the same key.
        mShowOngoing = prefs.getBoolean(p + "notifyMailCheck", true);
        mNotificationShowsUnreadCount = prefs.getBoolean(p + "notificationUnreadCount", true);
        mDeletePolicy = prefs.getInt(p + "deletePolicy", DELETE_POLICY_NEVER);
        mInboxFolderName = prefs.getString(p + "inboxFolderName", INBOX);
        mDraftsFolderName = prefs.getString(p + "draftsFolderName", null);
        mSentFolderName = prefs.getString(p + "sentFolderName", null);
        mTrashFolderName = prefs.getString(p + "trashFolderName", null);
        mSpamFolderName = prefs.getString(p + "spamFolderName", null);
        mStarFolderName = prefs.getString(p + "starFolderName", null);
        mArchiveFolderName = prefs.getString(p + "archiveFolderName", "Archive");
        mAutoExpandFolderName = prefs.getString(p + "autoExpandFolderName", INBOX);
        // valueOf throws IllegalArgumentException for a stored name that matches no constant,
        // which aborts the whole load.
        mFolderDisplayMode = FolderMode.valueOf(prefs.getString(p + "folderDisplayMode",
                FolderMode.NOT_SECOND_CLASS.name()));
        mFolderSyncMode = FolderMode.valueOf(prefs.getString(p + "folderSyncMode",
                FolderMode.FIRST_CLASS.name()));
        mFolderPushMode = FolderMode.valueOf(prefs.getString(p + "folderPushMode",
                FolderMode.FIRST_CLASS.name()));
        mSearchableFolders = Searchable.valueOf(prefs.getString(p + "searchableFolders",
                Searchable.ALL.name()));
        mSortType = SortType.valueOf(prefs.getString(p + "sortType", SortType.SORT_DATE.name()));
        mMaximumPolledMessageAge = prefs.getInt(p + "maximumPolledMessageAge", -1);
        mMaximumAutoDownloadMessageSize = prefs.getInt(p + "maximumAutoDownloadMessageSize", 32768);
        mMaxPushFolders = prefs.getInt(p + "maxPushFolders", 10);
        mMessageFormat = MessageFormat.valueOf(prefs.getString(p + "messageFormat",
                MessageFormat.HTML.name()));
        mQuoteStyle = QuoteStyle.valueOf(prefs.getString(p + "quoteStyle", QuoteStyle.PREFIX.name()));
        mQuotePrefix = prefs.getString(p + "quotePrefix", ">");
        mReplyAfterQuote = prefs.getBoolean(p + "replyAfterQuote", false);
        mSignatureBeforeQuotedText = prefs.getBoolean(p + "signatureBeforeQuotedText", false);
        mSyncRemoteDeletions = prefs.getBoolean(p + "syncRemoteDeletions", true);
        mNotificationSetting.setRing(prefs.getBoolean(p + "ring", true));
        mNotificationSetting.setRingtone(prefs.getString(p + "ringtone",
                "content://settings/system/notification_sound"));
        mNotificationSetting.setVibrate(prefs.getBoolean(p + "vibrate", false));
        mNotificationSetting.setVibratePattern(prefs.getInt(p + "vibratePattern", 0));
        mNotificationSetting.setVibrateTimes(prefs.getInt(p + "vibrateTimes", 5));
        mNotificationSetting.setLed(prefs.getBoolean(p + "led", true));
        mNotificationSetting.setLedColor(prefs.getInt(p + "ledColor", 0xff0000ff));
    }

    /**
     * Stores the account and adds it to the account list; a new account first takes the lowest
     * free account number.
     */
    public synchronized void save(PreferencesManager preferences) {
        SharedPreferences.Editor editor = preferences.getPreferences().edit();
        // A substring test on the comma-separated list decides whether the account is new; only a
        // new account gets a number and a list entry.
        if (!preferences.getPreferences().getString("accountUuids", "").contains(mUuid)) {
            List<Integer> numbers = new ArrayList<Integer>();
            for (Account account : preferences.getAccounts()) {
                numbers.add(account.getAccountNumber());
            }
            // Takes the lowest number no stored account uses, e.g. with 0, 1 and 3 in use the loop
            // stops at 2.
            int number = 0;
            while (numbers.contains(number)) {
                number++;
            }
            mAccountNumber = number;
            String accountUuids = preferences.getPreferences().getString("accountUuids", "");
            // An empty list gets the bare uuid, otherwise a comma and the uuid are appended, so
            // the list never starts with a comma.
            editor.putString("accountUuids", accountUuids.length() == 0 ? mUuid : accountUuids + "," + mUuid);
        }
        String p = mUuid + ".";
        editor.putString(p + "storeUri", mStoreUri);
        editor.putString(p + "transportUri", mTransportUri);
        editor.putString(p + "description", mDescription);
        editor.putString(p + "name", mName);
        editor.putString(p + "email", mEmail);
        editor.putString(p + "signature", mSignature);
        editor.putString(p + "groupid", mGroupid);
        editor.putInt(p + "accountNumber", mAccountNumber);
        editor.putBoolean(p + "enabled", mEnabled);
        editor.putInt(p + "displayCount", mDisplayCount);
        editor.putInt(p + "automaticCheckIntervalMinutes", mAutomaticCheckIntervalMinutes);
        editor.putLong(p + "latestOldMessageSeenTime", mLatestOldMessageSeenTime);
        editor.putBoolean(p + "notifyNewMail", mNotifyNewMail);
        editor.putBoolean(p + "notifySelfNewMail", mNotifySelfNewMail);
        editor.putBoolean(p + "notifyMailCheck", mShowOngoing);
        editor.putBoolean(p + "notificationUnreadCount", mNotificationShowsUnreadCount);
        editor.putInt(p + "deletePolicy", mDeletePolicy);
        editor.putString(p + "inboxFolderName", mInboxFolderName);
        editor.putString(p + "draftsFolderName", mDraftsFolderName);
        editor.putString(p + "sentFolderName", mSentFolderName);
        editor.putString(p + "trashFolderName", mTrashFolderName);
        editor.putString(p + "spamFolderName", mSpamFolderName);
        editor.putString(p + "starFolderName", mStarFolderName);
        editor.putString(p + "archiveFolderName", mArchiveFolderName);
        editor.putString(p + "autoExpandFolderName", mAutoExpandFolderName);
        editor.putString(p + "folderDisplayMode", mFolderDisplayMode.name());
        editor.putString(p + "folderSyncMode", mFolderSyncMode.name());
        editor.putString(p + "folderPushMode", mFolderPushMode.name());
        editor.putString(p + "searchableFolders", mSearchableFolders.name());
        editor.putString(p + "sortType", mSortType.name());
        editor.putInt(p + "maximumPolledMessageAge", mMaximumPolledMessageAge);
        editor.putInt(p + "maximumAutoDownloadMessageSize", mMaximumAutoDownloadMessageSize);
        editor.putInt(p + "maxPushFolders", mMaxPushFolders);
        editor.putString(p + "messageFormat", mMessageFormat.name());
        editor.putString(p + "quoteStyle", mQuoteStyle.name());
        editor.putString(p + "quotePrefix", mQuotePrefix);
        editor.putBoolean(p + "replyAfterQuote", mReplyAfterQuote);
        editor.putBoolean(p + "signatureBeforeQuotedText", mSignatureBeforeQuotedText);
        editor.putBoolean(p + "syncRemoteDeletions", mSyncRemoteDeletions);
        editor.putBoolean(p + "ring", mNotificationSetting.shouldRing());
        editor.putString(p + "ringtone", mNotificationSetting.getRingtone());
        editor.putBoolean(p + "vibrate", mNotificationSetting.shouldVibrate());
        editor.putInt(p + "vibratePattern", mNotificationSetting.getVibratePattern());
        editor.putInt(p + "vibrateTimes", mNotificationSetting.getVibrateTimes());
        editor.putBoolean(p + "led", mNotificationSetting.isLed());
        editor.putInt(p + "ledColor", mNotificationSetting.getLedColor());
        // All keys, the list entry included, go through one editor and one synchronous commit, so
        // they are stored together.
        editor.commit();
    }

    /**
     * Removes the account's keys and its entry in the account list.
     */
    protected synchronized void delete(PreferencesManager preferences) {
        SharedPreferences.Editor editor = preferences.getPreferences().edit();
        List<String> uuids = new ArrayList<String>();
        // Rebuilds the list without this uuid; empty pieces from an empty list or stray commas are
        // dropped, and removing the last account leaves an empty string.
        for (String uuid : preferences.getPreferences().getString("accountUuids", "").split(",")) {
            if (uuid.length() > 0 && !uuid.equals(mUuid)) {
                uuids.add(uuid);
            }
        }
        editor.putString("accountUuids", android.text.TextUtils.join(",", uuids));
        // Removes every key with this account's prefix, including any not written by save.
        for (String key : preferences.getPreferences().getAll().keySet()) {
            if (key.startsWith(mUuid + ".")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    @Override
    public String getUuid() {
        return mUuid;
    }

    public synchronized String getStoreUri() {
        return mStoreUri;
    }

    public synchronized void setStoreUri(String storeUri) {
        this.mStoreUri = storeUri;
    }

    public synchronized String getTransportUri() {
        return mTransportUri;
    }

    public synchronized void setTransportUri(String transportUri) {
        this.mTransportUri = transportUri;
    }

    /**
     * The password of the incoming server.
     */
    public String getAccountPassword() {
        // Nothing is cached: each call parses the current store URI with Store.decodeStoreUri and
        // returns its password part.
        return Store.decodeStoreUri(getStoreUri()).password;
    }

    @Override
    public synchronized String getDescription() {
        return mDescription;
    }

    @Override
    public synchronized void setDescription(String description) {
        this.mDescription = description;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized void setName(String name) {
        this.mName = name;
    }

    @Override
    public synchronized String getEmail() {
        return mEmail;
    }

    @Override
    public synchronized void setEmail(String email) {
        this.mEmail = email;
    }

    public synchronized String getSignature() {
        return mSignature;
    }

    public synchronized void setSignature(String signature) {
        this.mSignature = signature;
    }

    public synchronized String getGroupid() {
        return mGroupid;
    }

    public synchronized void setGroupid(String groupid) {
        this.mGroupid = groupid;
    }

    public synchronized int getAccountNumber() {
        return mAccountNumber;
    }

    public synchronized boolean isEnabled() {
        return mEnabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    /**
     * The single identity of the account: its name, address and signature. Other indexes are
     * out of range.
     */
    public synchronized Identity getIdentity(int index) {
        // Only index 0 exists; any other index throws instead of returning null.
        if (index != 0) {
            throw new IllegalArgumentException("Identity with index " + index + " not found");
        }
        // Built new on each call from the account's fields, so changes to the returned Identity
        // never reach the account.
        Identity identity = new Identity();
        identity.setDescription(mDescription);
        identity.setName(mName);
        identity.setEmail(mEmail);
        identity.setSignature(mSignature);
        // Same test as getSignatureUse: a null or empty signature means it is not used.
        identity.setSignatureUse(mSignature != null && mSignature.length() > 0);
        return identity;
    }

    /**
     * Always a one-element list holding a fresh copy of identity 0.
     */
    public List<Identity> getIdentities() {
        List<Identity> identities = new ArrayList<Identity>();
        identities.add(getIdentity(0));
        return identities;
    }

    public boolean isAnIdentity(Address[] addrs) {
        // A null array gives false; otherwise true as soon as any element matches the account
        // email.
        if (addrs == null) {
            return false;
        }
        for (Address addr : addrs) {
            if (isAnIdentity(addr)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isAnIdentity(Address addr) {
        // Case-insensitive match of the bare address with mEmail; a null address, a null address
        // string or a null mEmail all give false, since equalsIgnoreCase(null) is false.
        return addr != null && addr.getAddress() != null && addr.getAddress().equalsIgnoreCase(mEmail);
    }

    public synchronized int getDisplayCount() {
        return mDisplayCount;
    }

    public synchronized void setDisplayCount(int displayCount) {
        // Zero or negative counts fall back to the default, e.g. 0 becomes 25; the new count is
        // then pushed to every local folder.
        this.mDisplayCount = displayCount > 0 ? displayCount : DEFAULT_VISIBLE_LIMIT;
        resetVisibleLimits();
    }

    /**
     * Gives every local folder the account's display count as its visible limit.
     */
    public void resetVisibleLimits() {
        try {
            // Applies the current display count to all local folders at once through the local
            // store.
            getLocalStore().resetVisibleLimits(getDisplayCount());
        } catch (MessagingException e) {
            // the folders keep their limits
        }
    }

    public synchronized int getAutomaticCheckIntervalMinutes() {
        return mAutomaticCheckIntervalMinutes;
    }

    public synchronized void setAutomaticCheckIntervalMinutes(int minutes) {
        this.mAutomaticCheckIntervalMinutes = minutes;
    }

    public synchronized long getLatestOldMessageSeenTime() {
        return mLatestOldMessageSeenTime;
    }

    public synchronized void setLatestOldMessageSeenTime(long time) {
        this.mLatestOldMessageSeenTime = time;
    }

    public synchronized boolean isNotifyNewMail() {
        return mNotifyNewMail;
    }

    public synchronized void setNotifyNewMail(boolean notifyNewMail) {
        this.mNotifyNewMail = notifyNewMail;
    }

    public synchronized boolean isNotifySelfNewMail() {
        return mNotifySelfNewMail;
    }

    public synchronized boolean isShowOngoing() {
        return mShowOngoing;
    }

    public synchronized boolean isNotificationShowsUnreadCount() {
        return mNotificationShowsUnreadCount;
    }

    public synchronized NotificationSetting getNotificationSetting() {
        return mNotificationSetting;
    }

    public synchronized boolean isRingNotified() {
        return mRingNotified;
    }

    public synchronized void setRingNotified(boolean ringNotified) {
        this.mRingNotified = ringNotified;
    }

    public synchronized int getDeletePolicy() {
        return mDeletePolicy;
    }

    public synchronized void setDeletePolicy(int deletePolicy) {
        this.mDeletePolicy = deletePolicy;
    }

    public synchronized boolean syncRemoteDeletions() {
        return mSyncRemoteDeletions;
    }

    public synchronized String getInboxFolderName() {
        return mInboxFolderName;
    }

    public synchronized void setInboxFolderName(String name) {
        this.mInboxFolderName = name;
    }

    public synchronized String getDraftsFolderName() {
        return mDraftsFolderName;
    }

    public synchronized void setDraftsFolderName(String name) {
        this.mDraftsFolderName = name;
    }

    public synchronized boolean hasDraftsFolder() {
        // An empty name counts as no folder, the same as null; hasSentFolder and hasTrashFolder
        // use the same test.
        return mDraftsFolderName != null && mDraftsFolderName.length() > 0;
    }

    public synchronized String getSentFolderName() {
        return mSentFolderName;
    }

    public synchronized void setSentFolderName(String name) {
        this.mSentFolderName = name;
    }

    public synchronized boolean hasSentFolder() {
        return mSentFolderName != null && mSentFolderName.length() > 0;
    }

    public synchronized String getTrashFolderName() {
        return mTrashFolderName;
    }

    public synchronized void setTrashFolderName(String name) {
        this.mTrashFolderName = name;
    }

    public synchronized boolean hasTrashFolder() {
        return mTrashFolderName != null && mTrashFolderName.length() > 0;
    }

    public synchronized String getSpamFolderName() {
        return mSpamFolderName;
    }

    public synchronized void setSpamFolderName(String name) {
        this.mSpamFolderName = name;
    }

    public synchronized String getStarFolderName() {
        return mStarFolderName;
    }

    public synchronized void setStarFolderName(String name) {
        this.mStarFolderName = name;
    }

    public synchronized boolean getSignatureUse() {
        return mSignature != null && mSignature.length() > 0;
    }

    public synchronized String getNotesFolderName() {
        // A fixed name that is never stored in preferences.
        return "Notes";
    }

    public synchronized String getArchiveFolderName() {
        return mArchiveFolderName;
    }

    public synchronized String getOutboxFolderName() {
        return OUTBOX;
    }

    public synchronized String getAutoExpandFolderName() {
        return mAutoExpandFolderName;
    }

    /**
     * Inbox, outbox and the named special folders (drafts, sent, trash, spam, starred, archive).
     */
    public synchronized boolean isSpecialFolder(String folderName) {
        // Only the inbox is compared ignoring case; the other names must match exactly, and an
        // unset (null) name never matches, since equals(null) is false.
        return folderName != null && (folderName.equalsIgnoreCase(getInboxFolderName())
                || folderName.equals(getTrashFolderName())
                || folderName.equals(getDraftsFolderName())
                || folderName.equals(getSpamFolderName())
                || folderName.equals(getOutboxFolderName())
                || folderName.equals(getSentFolderName())
                || folderName.equals(getStarFolderName())
                || folderName.equals(getArchiveFolderName()));
    }

    public synchronized FolderMode getFolderDisplayMode() {
        return mFolderDisplayMode;
    }

    public synchronized FolderMode getFolderSyncMode() {
        return mFolderSyncMode;
    }

    public synchronized FolderMode getFolderPushMode() {
        return mFolderPushMode;
    }

    public synchronized Searchable getSearchableFolders() {
        return mSearchableFolders;
    }

    public synchronized SortType getSortType() {
        return mSortType;
    }

    public synchronized void setSortType(SortType sortType) {
        this.mSortType = sortType;
    }

    /**
     * Only messages after this date are synced; null (the default) syncs all.
     */
    public synchronized Date getEarliestPollDate() {
        // Any negative age means no limit, so callers get null.
        if (mMaximumPolledMessageAge < 0) {
            return null;
        }
        // Counts back whole days from local midnight, e.g. an age of 7 at any time of day gives
        // midnight seven days before today's midnight.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DATE, -mMaximumPolledMessageAge);
        return now.getTime();
    }

    /**
     * Only IMAP can search the server by date.
     */
    public synchronized boolean isSearchByDateCapable() {
        // Decided by the store URI's scheme prefix alone; a null store URI gives false.
        return mStoreUri != null && mStoreUri.startsWith("imap");
    }

    public synchronized int getMaximumAutoDownloadMessageSize() {
        return mMaximumAutoDownloadMessageSize;
    }

    public synchronized int getMaxPushFolders() {
        return mMaxPushFolders;
    }

    public synchronized MessageFormat getMessageFormat() {
        return mMessageFormat;
    }

    public synchronized QuoteStyle getQuoteStyle() {
        return mQuoteStyle;
    }

    public synchronized String getQuotePrefix() {
        return mQuotePrefix;
    }

    public synchronized boolean isReplyAfterQuote() {
        return mReplyAfterQuote;
    }

    public synchronized boolean isSignatureBeforeQuotedText() {
        return mSignatureBeforeQuotedText;
    }

    public LocalStore getLocalStore() throws UnavailableStorageException {
        // The local store is opened with the application object, not a caller's context.
        return Store.getLocalInstance(this, PelvaraOAApplication.getInstance());
    }

    public Store getRemoteStore() throws MessagingException {
        return Store.getRemoteInstance(this);
    }

    /**
     * The local store lives in the app's internal storage, which is always mounted, so an enabled
     * account is always available; a disabled (logged out) one is not.
     */
    public boolean isAvailable(Context context) {
        return isEnabled();
    }

    public AccountStats getStats(Context context) throws MessagingException {
        AccountStats stats = new AccountStats();
        // An unavailable account returns stats marked unavailable without opening the local store.
        if (!isAvailable(context)) {
            stats.available = false;
            return stats;
        }
        // getMessageCounts fills the given stats object in place.
        getLocalStore().getMessageCounts(stats);
        return stats;
    }

    public boolean equals(Account other) {
        // Accounts are equal by uuid alone, whatever their other settings.
        return other != null && mUuid.equals(other.mUuid);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without reaching the cast.
        return o instanceof Account && equals((Account) o);
    }

    @Override
    public int hashCode() {
        // Hashes the uuid, matching both equals methods.
        return mUuid.hashCode();
    }

    @Override
    public synchronized String toString() {
        // Returns null when no description is set.
        return mDescription;
    }
}
