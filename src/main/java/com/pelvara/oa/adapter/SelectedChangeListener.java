package com.pelvara.oa.adapter;

import com.pelvara.oa.model.ContactsModel;

/**
 * Told each time a contact of a PinnedHeaderAdapter is checked or unchecked.
 */
public interface SelectedChangeListener {

    void onSelectChanged(ContactsModel model, boolean isSelected);
}
