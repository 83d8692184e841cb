package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Opens a customer's detail from an item that names it (a report, task or field visit's
 * associated customer): the locally known customer, else one with just its id and name.
 */
final class CustomerOpener {
    private CustomerOpener() {
    }

    static void open(Context context, String id, String name) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        long customerId;
        try {
            customerId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return;
        }
        CustomerModel customer = CustomerManager.getInstance().getCustomer(customerId);
        if (customer == null) {
            customer = new CustomerModel();
            customer.setId(customerId);
            customer.setName(name);
        }
        Intent intent = new Intent(context, CustomerDetailActivity.class);
        intent.putExtra("customerDetail", customer);
        context.startActivity(intent);
    }
}
