package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.BusinessModel;

/**
 * A business registration record picked to replace the customer name.
 */
public class ReplaceCustomerEvent {
    public BusinessModel model;
}
