/*
 * Builds the row data for a mail folder from a Folder and its account. populate copies the name,
 * last-checked time and status, and swaps the inbox name for a fixed label. For a LocalFolder it
 * also reads the unread and flagged counts. Equality, hashing and ordering all go by the raw
 * folder name, so holders can be deduplicated in sets and sorted by name.
 */
package com.pelvara.oa.mail.activity;

import android.content.Context;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalFolder;

/**
 * A folder as the lists show it: its name, the name to display and its counts.
 */
public class FolderInfoHolder implements Comparable<FolderInfoHolder> {
    public String name;
    public String displayName;
    public long lastChecked;
    /**
     * -1 means unknown. It stays -1 when the folder is not a LocalFolder or when reading the count
     * throws MessagingException.
     */
    public int unreadMessageCount = -1;
    public int flaggedMessageCount = -1;
    public boolean loading;
    public String status;
    public LocalFolder folder;

    public FolderInfoHolder() {
    }

    public FolderInfoHolder(Context context, Folder folder, Account account) {
        if (context == null) {
            throw new IllegalArgumentException("null context given");
        }
        populate(context, folder, account);
    }

    public FolderInfoHolder(Context context, Folder folder, Account account, int unreadCount) {
        // The given unread count replaces whatever populate read from the folder.
        this(context, folder, account);
        this.unreadMessageCount = unreadCount;
    }

    public void populate(Context context, Folder folder, Account account) {
        // Only a LocalFolder is kept. For any other folder type this.folder keeps its old value,
        // which is null on a new holder, so the count block below is skipped.
        if (folder instanceof LocalFolder) {
            this.folder = (LocalFolder) folder;
        }
        this.name = folder.getName();
        this.lastChecked = folder.getLastChecked();
        this.status = folder.getStatus();
        this.displayName = getDisplayName(account, name);
        if (this.folder != null) {
            try {
                this.unreadMessageCount = this.folder.getUnreadMessageCount();
                this.flaggedMessageCount = this.folder.getFlaggedMessageCount();
            } catch (MessagingException e) {
                // the counts stay unknown
            }
        }
    }

    /**
     * The inbox is shown as "Inbox", every other folder by its name.
     */
    public static String getDisplayName(Account account, String name) {
        if (name != null && name.equalsIgnoreCase(account.getInboxFolderName())) {
            return "Inbox";
        }
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // A holder whose name is null is never equal to any holder, including one that also has a
        // null name.
        return o instanceof FolderInfoHolder && name != null && name.equals(((FolderInfoHolder) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int compareTo(FolderInfoHolder o) {
        String s1 = this.name;
        String s2 = o.name;
        // Case-insensitive order decides first, and case-sensitive order only breaks ties. For
        // example, "Work" and "work" tie at first, and "Work" then sorts first because 'W' is less
        // than 'w'. Both names must be non-null.
        int ret = s1.compareToIgnoreCase(s2);
        return ret != 0 ? ret : s1.compareTo(s2);
    }
}
