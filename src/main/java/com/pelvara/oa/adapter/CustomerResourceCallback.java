package com.pelvara.oa.adapter;

import com.pelvara.oa.model.CrmModel.CustomerModel;

/**
 * Told which customer of CustomerResourceListAdapter the user picked.
 */
public interface CustomerResourceCallback {

    void onCustomerClick(CustomerModel customer);
}
