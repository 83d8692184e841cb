/*
 * The constructor that ran decides the mode. With a select adapter, the tap toggles the position
 * in that adapter's checked map. Otherwise the contact goes to the list adapter's callback, or,
 * when no callback is set, opens the CRM contact screen.
 */
package com.pelvara.oa.adapter;

import android.view.View;

import com.pelvara.oa.CrmContactActivity;
import com.pelvara.oa.model.CrmModel.ContactModel;

/**
 * A tap on a CRM contact: in ContactPinnedHeaderAdapter it goes to the callback or opens the
 * contact; in SelectContactAdapter it checks or unchecks the row.
 */
public class ContactItemClickListener implements View.OnClickListener {

    private ContactPinnedHeaderAdapter listAdapter;
    private ContactModel contact;
    private SelectContactAdapter selectAdapter;
    private int position;

    public ContactItemClickListener(ContactPinnedHeaderAdapter adapter, ContactModel contact) {
        this.listAdapter = adapter;
        this.contact = contact;
    }

    public ContactItemClickListener(SelectContactAdapter adapter, int position) {
        this.selectAdapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (selectAdapter != null) {
            boolean checked = !selectAdapter.map.get(position);
            selectAdapter.map.put(position, checked);
            // The count follows the toggle: checking adds one and unchecking takes one away, so a
            // count of 2 becomes 3 when a third row is checked.
            selectAdapter.selectCount += checked ? 1 : -1;
            selectAdapter.notifyDataSetChanged();
            // The callback gets the updated count after the list has been asked to redraw; no
            // callback means no report.
            if (selectAdapter.callback != null) {
                selectAdapter.callback.onSelectionChanged(selectAdapter.selectCount);
            }
        } else if (listAdapter.callBack != null) {
            listAdapter.callBack.onContactClick(contact);
        } else {
            listAdapter.mContext.startActivity(CrmContactActivity.createIntentWithContact(listAdapter.mContext, contact.getId()));
        }
    }
}
