/*
 * Fills CrmCustomerActivity's form from one customer and makes it the screen's current customer.
 * CustomerReloadRunnable posts it to the UI thread with a freshly read copy.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Puts a customer into CrmCustomerActivity's form (on the UI thread).
 */
class CustomerShowRunnable implements Runnable {
    private final CrmCustomerActivity activity;
    private final CustomerModel customer;

    CustomerShowRunnable(CrmCustomerActivity activity, CustomerModel customer) {
        this.activity = activity;
        this.customer = customer;
    }

    @Override
    public void run() {
        // A closing screen or a missing customer leaves the form untouched.
        if (activity.isFinishing() || customer == null) {
            return;
        }
        // Stored first, so a later CustomerReloadRunnable looks up this customer's id.
        activity.customer = customer;
        activity.name.setText(customer.getName());
        activity.phone.setText(customer.getPhone());
        activity.fax.setText(customer.getFax());
        activity.url.setText(customer.getUrl());
        activity.address.setText(customer.getAddress());
        activity.zipcode.setText(customer.getZipcode());
        activity.description.setText(customer.getDescription());
        CrmCustomerActivity.applyDictItems(activity, customer);
    }
}
