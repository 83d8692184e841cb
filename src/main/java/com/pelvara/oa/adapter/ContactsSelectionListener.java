package com.pelvara.oa.adapter;

import com.pelvara.oa.model.ContactsModel;

/**
 * Told each time a contact of GlobalSearchCheckableAdapter is checked or unchecked.
 */
public interface ContactsSelectionListener {

    void onSelectedChange(ContactsModel contact);
}
