package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.List;

/**
 * Records a follow-up is linked to; a list stays null when the follow-up has none of that kind.
 */
public class Associations implements Serializable {
    public List<OpportunityModel> opportunity;
    public List<ContractModel> contract;
    public List<CustomerModel> customer;
    public List<ContactModel> contacts;
}
