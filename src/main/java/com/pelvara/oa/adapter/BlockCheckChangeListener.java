package com.pelvara.oa.adapter;

import android.widget.CompoundButton;

import com.pelvara.oa.model.ContactsModel;

/**
 * The switch of a member (its tag is the row) sets him active (status 1) or blocked (status 2);
 * members whose status then differs from the loaded one are collected as changed.
 */
public class BlockCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final PinnedHeaderBlockAdapter adapter;

    public BlockCheckChangeListener(PinnedHeaderBlockAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag();
        ContactsModel contact = (ContactsModel) adapter.mListItems.get(position);
        contact.setStatus(isChecked ? 1 : 2);
        ContactsModel original = null;
        for (Object item : adapter.mReferItems) {
            if (item instanceof ContactsModel && item.equals(contact)) {
                original = (ContactsModel) item;
                break;
            }
        }
        adapter.mChangedContacts.remove(contact);
        if (original == null || original.getStatus() != contact.getStatus()) {
            adapter.mChangedContacts.add(contact);
        }
    }
}
