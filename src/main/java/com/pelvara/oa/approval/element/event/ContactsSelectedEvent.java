package com.pelvara.oa.approval.element.event;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * The contacts a multiple-choice picker returns for the element (or screen) with the key; the key
 * also tells the screen that asked for them.
 */
public class ContactsSelectedEvent extends KeyedEvent {

    private final List<ContactsModel> contacts;

    public ContactsSelectedEvent(String key, List<ContactsModel> contacts) {
        super(key);
        this.contacts = contacts;
    }

    public List<ContactsModel> getContacts() {
        return contacts;
    }

    public String getSourceTag() {
        return key;
    }
}
