/*
 * Acts by the type of the tapped item. An Organization goes to the fragment's activity action
 * listener. A contact goes, with the row's checkbox, to the hosting activity, which must implement
 * CheckableItemListener.
 */
package com.pelvara.oa.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.adapter.CheckableItemListener;
import com.pelvara.oa.adapter.SubDepViewHolder;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;

/**
 * A tap in the department picker opens a sub-department, or checks or unchecks a member.
 */
public class CheckableItemClickListener implements AdapterView.OnItemClickListener {

    private final ContactNavigationCheckableFragment fragment;

    public CheckableItemClickListener(ContactNavigationCheckableFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A contact is handled only when the row's tag is a SubDepViewHolder, because the checkbox
        // to toggle comes from that holder; any other item is ignored.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Organization) {
            fragment.mOnActivityActionListener.onOrganizationOpened((Organization) item);
        } else if (item instanceof ContactsModel && view.getTag() instanceof SubDepViewHolder) {
            ((CheckableItemListener) fragment.getActivity()).onContactChecked((ContactsModel) item,
                    ((SubDepViewHolder) view.getTag()).checkBox);
        }
    }
}
