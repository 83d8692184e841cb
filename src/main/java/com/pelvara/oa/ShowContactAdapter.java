/*
 * List adapter over the activity's contacts list, which is read live on each call, so the activity
 * must notify it after changing that list. Each bound row gets three handlers. The phone icon
 * opens the number chooser, and a tap opens CrmContactActivity for the contact and this customer.
 * A long press removes the contact when activity.isOwner is true.
 */
package com.pelvara.oa;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;

/**
 * The contacts of ShowSpecialContactActivity's customer: name and title; the phone button dials
 * one of the contact's numbers, a long press on the row (owner only) unlinks the contact.
 */
class ShowContactAdapter extends BaseAdapter {
    private final ShowSpecialContactActivity activity;

    ShowContactAdapter(ShowSpecialContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.contacts.size();
    }

    @Override
    public ContactForOneCustomer getItem(int position) {
        return activity.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.view_crm_contact_item, parent, false);
        }
        // contact and position are final so that the row's listeners, replaced on each bind, act
        // on the item a recycled view currently shows.
        final ContactForOneCustomer contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(contact.getTitle());
        convertView.findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null phones string is passed on as empty.
                activity.showPhoneNumbers(contact.getPhones() == null ? "" : contact.getPhones());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries both the contact's id and the id of activity.customer.
                activity.startActivity(CrmContactActivity.createIntentWithIds(activity, contact.getId(), activity.customer.getId()));
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activity.isOwner) {
                    ShowSpecialContactActivity.removeContact(activity, position);
                }
                // The long press is consumed even for non-owners, so it never also fires the row's
                // click.
                return true;
            }
        });
        return convertView;
    }
}
