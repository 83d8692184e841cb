package com.lanritor.contact;

import android.content.Context;

import java.util.Collection;

/**
 * Settings of a flat contact list (ContactListActivity). The contacts come from contactList when
 * set, else from the department departId (0 = the whole address book).
 */
public class ContactListParam implements Cloneable {

    public interface IClick {
        /**
         * @return true when the click is handled and the default action must not run
         */
        boolean onClick(Contact contact, Context context);
    }

    public interface ILongClick {
        boolean onLongClick(Contact contact, Context context);
    }

    public String title = "";
    public Class<?> activityClass = ContactListActivity.class;
    public Collection<Long> contactList;
    public long departId;
    public IClick clickCallback;
    public ILongClick longClickCallback;
    public ContactListActivity parentActivity;
    public Object extra;

    public static ContactListParam createDefault() {
        return new ContactListParam();
    }

    /**
     * Shallow copy: the list, callbacks and extra are shared with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
