/*
 * Holds what every message shares: its uid, folder, flags and internal date. Header access is left
 * to subclasses. Equality and hashing go by uid and folder name, so separately loaded copies of
 * one message compare equal. makeMessageReference builds a reference from account uuid, folder
 * name and uid, and equalsReference checks those same three.
 */
package com.pelvara.oa.mail.mail;

import com.pelvara.oa.mail.activity.MessageReference;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A message of a Folder, known by its uid there.
 */
public abstract class Message implements Part, Body {

    public enum RecipientType {
        TO, CC, BCC, FROM
    }

    /**
     * Null until a uid is assigned; equals and equalsReference treat a null uid as matching
     * nothing.
     */
    protected String mUid;

    /**
     * Changed only through setFlag; getFlags hands out a read-only view of this set.
     */
    protected final Set<Flag> mFlags = new HashSet<Flag>();

    protected Date mInternalDate;

    protected Folder mFolder;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public Folder getFolder() {
        return mFolder;
    }

    public void setFolder(Folder folder) {
        this.mFolder = folder;
    }

    public Date getInternalDate() {
        return mInternalDate;
    }

    public void setInternalDate(Date internalDate) {
        this.mInternalDate = internalDate;
    }

    /**
     * True when both the sent date and the internal date (where known) lie before earliestDate;
     * a null earliestDate makes nothing old.
     */
    public boolean olderThan(Date earliestDate) {
        if (earliestDate == null) {
            return false;
        }
        // The sent date is preferred. For example, with no sent date and an internal date a week
        // before earliestDate, the internal date is used and the result is true.
        Date myDate = getSentDate();
        Date internalDate = getInternalDate();
        if (myDate == null) {
            myDate = internalDate;
        }
        // A message with neither date is never old. A sent date before earliestDate still gives
        // false when the internal date is not before it.
        return myDate != null && myDate.before(earliestDate)
                && (internalDate == null || internalDate.before(earliestDate));
    }

    public abstract String getSubject();

    public abstract void setSubject(String subject);

    public abstract Date getSentDate();

    public abstract void setSentDate(Date sentDate);

    public abstract Address[] getRecipients(RecipientType type);

    public abstract void setRecipients(RecipientType type, Address[] addresses);

    /**
     * Replaces every recipient of that type with this one address.
     */
    public void setRecipient(RecipientType type, Address address) {
        setRecipients(type, new Address[] {address});
    }

    public abstract Address[] getFrom();

    public abstract void setFrom(Address from);

    public abstract Address[] getReplyTo();

    public abstract void setReplyTo(Address[] from);

    public abstract String getMessageId() throws MessagingException;

    public abstract void setInReplyTo(String inReplyTo);

    public abstract String[] getReferences();

    public abstract void setReferences(String references);

    public boolean isSet(Flag flag) {
        return mFlags.contains(flag);
    }

    public Set<Flag> getFlags() {
        return Collections.unmodifiableSet(mFlags);
    }

    /**
     * setFlags sends each flag through this method, so an override here also covers the bulk call.
     */
    public void setFlag(Flag flag, boolean set) throws MessagingException {
        if (set) {
            mFlags.add(flag);
        } else {
            mFlags.remove(flag);
        }
    }

    public void setFlags(Flag[] flags, boolean set) throws MessagingException {
        for (Flag flag : flags) {
            setFlag(flag, set);
        }
    }

    /**
     * Removes the message from its store; a message outside a store has nothing to remove.
     */
    public void destroy() throws MessagingException {
    }

    /**
     * Requires a folder with an account, since both are read without null checks.
     */
    public MessageReference makeMessageReference() {
        MessageReference ref = new MessageReference();
        ref.accountUuid = getFolder().getAccount().getUuid();
        ref.folderName = getFolder().getName();
        ref.uid = mUid;
        return ref;
    }

    /**
     * True when the reference names this message: its account, folder and uid.
     */
    public boolean equalsReference(MessageReference ref) {
        return ref != null && mUid != null && mUid.equals(ref.uid) && mFolder != null
                && mFolder.getName().equals(ref.folderName)
                && mFolder.getAccount().getUuid().equals(ref.accountUuid);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Message)) {
            return false;
        }
        Message other = (Message) o;
        // Accounts are not compared. Two messages are equal when their uids match and either both
        // have no folder or their folders have the same name.
        return mUid != null && mUid.equals(other.getUid())
                && (mFolder == null ? other.getFolder() == null
                : other.getFolder() != null && mFolder.getName().equals(other.getFolder().getName()));
    }

    @Override
    public int hashCode() {
        // Uses only the uid, which equals also requires to match, so equal messages share a hash
        // code.
        return mUid == null ? 0 : mUid.hashCode();
    }
}
