package com.pelvara.oa.adapter;

import android.widget.CheckBox;

import com.pelvara.oa.model.ContactsModel;

/**
 * A department picker that contacts and organizations can be checked in.
 */
public interface CheckableItemListener extends OnSelectedChangeListener {

    void onContactChecked(ContactsModel contact, CheckBox checkBox);
}
