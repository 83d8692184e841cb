/*
 * Acts only when the finger lifts. It toggles the contact in the adapter's shared selected list,
 * then passes the touched view as a CheckBox, the item and its type to the selection listener, if
 * one is set.
 */
package com.pelvara.oa.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.pelvara.oa.model.ContactsModel;

/**
 * A tap on a contact's checkbox toggles the contact and hands the tap to the picker, which sets
 * the box.
 */
public class ContactCheckTouchListener implements View.OnTouchListener {

    private final SubDepCheckAbleAdatpter adapter;
    private final ContactsModel contact;
    private final Object item;
    private final int itemType;

    public ContactCheckTouchListener(SubDepCheckAbleAdatpter adapter, ContactsModel contact, Object item, int itemType) {
        this.adapter = adapter;
        this.contact = contact;
        this.item = item;
        this.itemType = itemType;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // remove returns false when the contact was not selected, so this one call unselects a
            // selected contact, and on a miss the contact is added.
            if (!adapter.mSelectedContactsModels.remove(contact)) {
                adapter.mSelectedContactsModels.add(contact);
            }
            if (adapter.mOnSelectedChangeListener != null) {
                adapter.mOnSelectedChangeListener.onItemChecked((CheckBox) v, item, itemType);
            }
        }
        // Every touch is consumed, down and move included, so the checkbox never toggles itself;
        // its state is left to the listener.
        return true;
    }
}
