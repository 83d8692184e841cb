package com.pelvara.oa.adapter;

import android.widget.CompoundButton;

import com.pelvara.oa.model.ContactsModel;

/**
 * Keeps PinnedHeaderAdapter's selection in step with a row's checkbox (its tag is the row) and
 * tells the listener of each real change.
 */
public class PinnedHeaderCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PinnedHeaderAdapter adapter;

    public PinnedHeaderCheckListener(PinnedHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object item = adapter.mListItems.get((Integer) buttonView.getTag());
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        if (isChecked == adapter.mSelectedUsers.contains(contact)) {
            return;
        }
        if (isChecked) {
            adapter.mSelectedUsers.add(contact);
        } else {
            adapter.mSelectedUsers.remove(contact);
        }
        if (adapter.mSelectdChangeListener != null) {
            adapter.mSelectdChangeListener.onSelectChanged(contact, isChecked);
        }
    }
}
