package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * Base of the CRM record models (customer, contact, opportunity, contract, plan); every subclass is
 * Serializable so it can travel in an Intent.
 */
public class CrmModel implements Serializable {
}
