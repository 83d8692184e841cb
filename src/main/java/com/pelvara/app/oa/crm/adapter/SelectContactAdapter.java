/*
 * Shows contacts as checkable rows and lets taps edit a selection list that the caller passes in
 * and keeps. The constructor stores both lists by reference, so every add, remove or clear done
 * here is seen directly by the caller. Each bind sets the checkbox from whether a contact with the
 * same id is in the selection. Each tap toggles that membership, rebinds every row and reports the
 * new selection size through the optional callback.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.List;

public class SelectContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContactModel> contacts;
    /**
     * Caller's list, kept by reference. Membership is decided by getId(), so a different
     * ContactModel instance with the same id counts as selected.
     */
    private List<ContactModel> selectedContacts;
    private int selectMode;
    private OnSelectCallback selectCallback;

    public interface OnSelectCallback {
        void onSelect(int size);
    }

    public SelectContactAdapter(Context context, int selectMode, List<ContactModel> contactModel, List<ContactModel> selectedContactModel,
                                OnSelectCallback callback) {
        this.context = context;
        this.contacts = contactModel;
        this.selectedContacts = selectedContactModel;
        this.selectMode = selectMode;
        this.selectCallback = callback;
    }

    /**
     * Removes only the first entry whose id matches; with no match the list is left unchanged.
     * Stopping at the first match is enough while the list holds no duplicate ids, and the tap
     * handler adds a contact only when it is absent.
     */
    private void removeContact(ContactModel c) {
        int removedPos = -1;
        for (int i = 0, N = selectedContacts.size(); i < N; i++) {
            if (c.getId() == selectedContacts.get(i).getId()) {
                removedPos = i;
                break;
            }
        }
        if (removedPos >= 0) {
            selectedContacts.remove(removedPos);
        }
    }

    private boolean isContactSelected(ContactModel c) {
        boolean isFind = false;
        for (ContactModel clientModel : selectedContacts) {
            if (clientModel.getId() == c.getId()) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the first row gets a 5dp top gap. The else branch resets it to zero because a
        // recycled holder that once showed row 0 would otherwise keep the gap at another position.
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            layoutParams.setMargins(0, Utils.dp2px(5f), 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams());
            layoutParams.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(layoutParams);
        }
        MyViewHolder viewHolder = (MyViewHolder) holder;
        final ContactModel contact = contacts.get(holder.getAdapterPosition());
        viewHolder.titleView.setText(contact.getName());
        viewHolder.checkBox.setChecked(isContactSelected(contact));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected contact is removed. An unselected one is appended, or in mode 1002
                // replaces whatever was chosen before.
                if (isContactSelected(contact)) {
                    removeContact(contact);
                } else {
                    // 1002: single-select mode, only one contact stays selected
                    if (selectMode == 1002) {
                        selectedContacts.clear();
                        selectedContacts.add(contact);
                    } else {
                        selectedContacts.add(contact);
                    }
                }
                // Rebinds every row, not just this one, because in mode 1002 the previously
                // checked row elsewhere in the list must also be unchecked.
                notifyDataSetChanged();
                // The callback is optional and receives only the count after the change, e.g. 2
                // after adding a second contact, not the contacts themselves.
                if (selectCallback != null) {
                    selectCallback.onSelect(selectedContacts.size());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, parent, false);
        return new MyViewHolder(view);
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            checkBox = view.findViewById(R.id.select_contact_btn);
        }
    }
}
