package com.pelvara.oa.crm.controller;

import com.pelvara.oa.model.ContactsModel;

import java.util.ArrayList;

/**
 * The people picked in the contact chooser (request 2000 of CustomerListActivity), handed to the
 * customer filter that asked for them.
 */
public class SelectedContactsEvent {
    public ArrayList<ContactsModel> contacts;

    public SelectedContactsEvent(ArrayList<ContactsModel> contacts) {
        this.contacts = contacts;
    }
}
