package com.pelvara.oa.approval.element.event;

import com.pelvara.oa.model.ContactsModel;

/**
 * The single contact or department a one-choice picker returns for the element with the key.
 */
public class ContactPickedEvent extends KeyedEvent {

    public final ContactsModel contact;

    public ContactPickedEvent(String key, ContactsModel contact) {
        super(key);
        this.contact = contact;
    }
}
