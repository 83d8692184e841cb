package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerModel;

/**
 * My customer list changed; customerModel is the changed customer, or null for a full reload.
 */
public class OnMyCustomerChangedEvent {
    public CustomerModel customerModel;
}
