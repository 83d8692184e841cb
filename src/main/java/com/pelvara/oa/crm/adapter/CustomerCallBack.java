package com.pelvara.oa.crm.adapter;

/**
 * Told when the call button of a customer row is tapped.
 */
public interface CustomerCallBack {
    void callCustomer(long customerId);
}
