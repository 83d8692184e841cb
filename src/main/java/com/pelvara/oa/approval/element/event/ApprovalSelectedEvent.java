package com.pelvara.oa.approval.element.event;

import com.pelvara.oa.model.ContactsModel;

import java.util.List;

/**
 * The contacts the approval contact picker returns for the element with the key.
 */
public class ApprovalSelectedEvent extends KeyedEvent {

    private final List<ContactsModel> contacts;

    public ApprovalSelectedEvent(String key, List<ContactsModel> contacts) {
        super(key);
        this.contacts = contacts;
    }

    public List<ContactsModel> getContacts() {
        return contacts;
    }
}
