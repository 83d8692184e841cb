package com.pelvara.oa.dao;

import com.pelvara.oa.manager.CustomerManager;

/**
 * Customer counts of the CRM home. They block on a first fetch when the customers were not
 * fetched in this process yet, so call them off the main thread.
 */
public class CustomerDao {

    private CustomerDao() {
    }

    private static CustomerManager fetched() {
        CustomerManager manager = CustomerManager.getInstance();
        if (!manager.isRefreshed()) {
            manager.refreshSync();
        }
        return manager;
    }

    /** Number of my customers (owned or followed jointly); userId is the signed-in user. */
    public static int getMyCustomerSize(String userId) {
        return fetched().getMyCustomerCount();
    }

    /** Number of my subordinates' customers. */
    public static int getSubCustomerSize(String userId) {
        return fetched().getSubCustomerCount();
    }
}
