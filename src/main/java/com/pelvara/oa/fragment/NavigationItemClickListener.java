/*
 * Looks up the tapped row's item and passes it to the host's listener by its type: an Organization
 * goes to onOrganizationOpened, a ContactsModel to onContactClick.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;

/**
 * A tap in the department browser opens a sub-department or the member's card.
 */
public class NavigationItemClickListener implements AdapterView.OnItemClickListener {

    private final ContactNavigationFragment fragment;

    public NavigationItemClickListener(ContactNavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Items of any other type, and null, fall through with no action.
        if (item instanceof Organization) {
            // mOnActivityActionListener must be set before a tap, since it is called without a
            // null check.
            fragment.mOnActivityActionListener.onOrganizationOpened((Organization) item);
        } else if (item instanceof ContactsModel) {
            fragment.mOnActivityActionListener.onContactClick((ContactsModel) item);
        }
    }
}
