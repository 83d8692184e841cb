/*
 * Fills CrmContactActivity's form from one ContactModel when run, writing straight into the
 * activity's views and into its contactModel and customerModel state. The text fields take the
 * contact's values as they are. The comma-joined phone string becomes the phone list. A customer
 * is taken from the contact only while the screen has none.
 */
package com.pelvara.oa;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts a contact into CrmContactActivity's fields (on the UI thread): name, title, mail,
 * description, department, address, phone numbers and, unless the screen is tied to a customer
 * already, the contact's first customer.
 */
class ShowContactTask implements Runnable {
    private final CrmContactActivity activity;
    private final ContactModel contact;

    ShowContactTask(CrmContactActivity activity, ContactModel contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void run() {
        // A finishing screen or a null contact leaves the form and the activity's state untouched.
        if (activity.isFinishing() || contact == null) {
            return;
        }
        // Only a contact with a positive id becomes the screen's contactModel; with id 0 the
        // fields are still filled but the earlier model stays.
        if (contact.getId() > 0) {
            activity.contactModel = contact;
        }
        activity.nameField.setText(contact.getName());
        activity.titleField.setText(contact.getTitle());
        activity.emailField.setText(contact.getEmail());
        activity.descriptionField.setText(contact.getDescription());
        activity.departmentField.setText(contact.getDepartment());
        activity.addressField.setText(contact.getAddress());
        List<String> phones = new ArrayList<>();
        if (!TextUtils.isEmpty(contact.getPhone())) {
            // The phone string is split on commas, so "123,456" gives two entries; a null or empty
            // string leaves the list empty, and that empty list still replaces the shown phones.
            phones.addAll(Arrays.asList(contact.getPhone().split(",")));
        }
        activity.phonesSet.setCreatedPhones(phones);
        List<CustomerModel> customers = contact.getCustomer();
        // A customer already on the screen wins; otherwise the contact's first customer, if it is
        // present and non-null, fills both customer rows.
        if (activity.customerModel == null && customers != null && !customers.isEmpty() && customers.get(0) != null) {
            activity.customerModel = customers.get(0);
            activity.customerSelectItem.setContent(activity.customerModel.getName());
            activity.customerWarnItem.setContent(activity.customerModel.getName());
        }
    }
}
