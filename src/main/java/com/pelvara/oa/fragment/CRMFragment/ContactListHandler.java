/*
 * Applies ContactLoadThread's result to ContactListFragment on the UI thread. Message what 1
 * carries the sorted contact list in obj; any other value is treated as a failure and shown as a
 * network error.
 */
package com.pelvara.oa.fragment.CRMFragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.ContactModel;

import java.util.List;

/**
 * Receives ContactLoadThread's result on the UI thread: replaces ContactListFragment's contacts
 * and sections, then closes the screen's loading indicator.
 */
class ContactListHandler extends Handler {
    private final ContactListFragment fragment;

    ContactListHandler(ContactListFragment fragment) {
        // The main looper is given explicitly, so messages are handled on the UI thread wherever
        // the handler is created.
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // A result arriving after the fragment detaches, or before the adapter exists, is dropped.
        if (fragment.getActivity() == null || fragment.adapter == null) {
            return;
        }
        // The indicator is closed on both outcomes.
        if (ContactListFragment.isLoadingShowing(fragment)) {
            ContactListFragment.dismissLoading(fragment);
        }
        if (msg.what == 1) {
            // Clear-then-add replaces the contacts in place, keeping the list object the fragment
            // holds.
            fragment.contacts.clear();
            fragment.contacts.addAll((List<ContactModel>) msg.obj);
            // buildSections must run before the adapter is given fragment.listItems and the pinned
            // header view is reconfigured.
            fragment.buildSections(fragment.contacts);
            fragment.adapter.updatelistview(fragment.listItems);
            fragment.adapter.configureHeaderView(fragment.pinnedListView);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.network_connect_error, Toast.LENGTH_SHORT).show();
        }
    }
}
