package com.pelvara.app.oa.crm.data;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;

/**
 * A screen that shows the customers held by CustomerRepository.
 */
public interface CustomerUi {
    /**
     * Receives a copy of the repository's customers after every change.
     */
    void attainCustomers(List<CustomerModel> customers);
}
